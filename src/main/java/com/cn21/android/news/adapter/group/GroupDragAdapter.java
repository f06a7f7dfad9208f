/*
 * Splits the channel groups into myGroups and otherGroups once, then shows them in one list as a
 * title row, myGroups, a second title row and otherGroups, so list position p maps to myGroups[p -
 * 1] or otherGroups[p - myGroups.size() - 2]. ItemTouchHelper drags reach onItemMove, which swaps
 * entries inside myGroups, while clicks move entries between the two lists. currentSelection is an
 * index into myGroups and is looked up again after each swap or removal so the same group stays
 * selected.
 */
package com.cn21.android.news.adapter.group;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.group.ChannelGroupList;
import com.cn21.android.news.manage.group.ItemDragCallback;
import com.cn21.android.news.model.GroupEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 频道编辑: "我的频道"标题(类型 0)、我的频道(类型 1)、"其他频道"标题(类型 2)、其他频道(类型 3)。
 * 点我的频道选中它并交给 OnItemClickListener; 长按可拖动排序, 点 × 移到其他频道;
 * 点其他频道把它加到我的频道末尾。固定频道(groupType 1)不能拖动也不能移走。
 */
public class GroupDragAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemDragCallback.OnItemMoveListener {

    private static final int TYPE_MY_TITLE = 0;
    private static final int TYPE_MY_GROUP = 1;
    private static final int TYPE_OTHER_TITLE = 2;
    private static final int TYPE_OTHER_GROUP = 3;

    private Context context;
    private ItemTouchHelper touchHelper;
    private List<GroupEntity> myGroups = new ArrayList<GroupEntity>();
    private List<GroupEntity> otherGroups = new ArrayList<GroupEntity>();
    /** 当前选中的我的频道下标 */
    private int currentSelection;
    private OnItemClickListener listener;

    public GroupDragAdapter(Context context, ItemTouchHelper touchHelper, ChannelGroupList groupList, int selectedPosition) {
        this.context = context;
        this.touchHelper = touchHelper;
        if (groupList != null && groupList.groups != null) {
            for (GroupEntity group : groupList.groups) {
                // Fixed groups always land in myGroups whatever their myChannel value; the
                // original order is kept within each list.
                if (group.myChannel == 1 || group.groupType == 1) {
                    myGroups.add(group);
                } else {
                    otherGroups.add(group);
                }
            }
        }
        // Stored as given, without checking it against myGroups.size().
        this.currentSelection = selectedPosition;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the adapter's own list, so a caller reads the edited order directly.
     */
    public List<GroupEntity> getMyGroups() {
        return myGroups;
    }

    public List<GroupEntity> getOtherGroups() {
        return otherGroups;
    }

    public int getCurrentSelection() {
        return currentSelection;
    }

    private boolean isFixed(GroupEntity group) {
        return group.groupType == 1;
    }

    @Override
    public int getItemCount() {
        // The two title rows are always counted, so even with no groups the list has 2 rows.
        return myGroups.size() + otherGroups.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_MY_TITLE;
        }
        // With 3 of my groups, position 0 is the first title, 1 to 3 are my groups, 4 is the
        // second title and 5 onward are other groups.
        if (position <= myGroups.size()) {
            return TYPE_MY_GROUP;
        }
        if (position == myGroups.size() + 1) {
            return TYPE_OTHER_TITLE;
        }
        return TYPE_OTHER_GROUP;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Drags are accepted only when both ends lie in the my-groups section.
        if (getItemViewType(fromPosition) != TYPE_MY_GROUP || getItemViewType(toPosition) != TYPE_MY_GROUP) {
            return false;
        }
        int from = fromPosition - 1;
        int to = toPosition - 1;
        // A fixed group at either end blocks the swap, so fixed groups keep their places.
        if (isFixed(myGroups.get(from)) || isFixed(myGroups.get(to))) {
            return false;
        }
        // The selected entity is captured before the swap and searched for afterwards; if
        // currentSelection is out of range it stays unchanged.
        GroupEntity selected = currentSelection < myGroups.size() ? myGroups.get(currentSelection) : null;
        Collections.swap(myGroups, from, to);
        if (selected != null) {
            currentSelection = myGroups.indexOf(selected);
        }
        notifyItemMoved(fromPosition, toPosition);
        // Returning true tells ItemTouchHelper the move was accepted.
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MY_TITLE || viewType == TYPE_OTHER_TITLE) {
            return new TitleHolder(LayoutInflater.from(context).inflate(R.layout.group_drag_title_item, parent, false));
        }
        return new GroupHolder(LayoutInflater.from(context).inflate(R.layout.group_drag_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).titleView.setText(type == TYPE_MY_TITLE ? R.string.group_drag_my_title : R.string.group_drag_other_title);
            return;
        }
        GroupHolder groupHolder = (GroupHolder) holder;
        if (type == TYPE_MY_GROUP) {
            GroupEntity group = myGroups.get(position - 1);
            groupHolder.nameView.setText(group.groupName);
            groupHolder.nameView.setSelected(position - 1 == currentSelection);
            groupHolder.removeView.setVisibility(isFixed(group) ? View.GONE : View.VISIBLE);
        } else {
            // Minus 2 for the two title rows; with 3 of my groups, position 5 maps to
            // otherGroups[0].
            GroupEntity group = otherGroups.get(position - myGroups.size() - 2);
            groupHolder.nameView.setText(group.groupName);
            groupHolder.nameView.setSelected(false);
            groupHolder.removeView.setVisibility(View.GONE);
        }
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        TitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.group_drag_title_tv);
        }
    }

    class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView nameView;
        ImageView removeView;

        GroupHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.group_drag_name_tv);
            removeView = (ImageView) itemView.findViewById(R.id.group_drag_remove_iv);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            removeView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The holder may have no adapter position while the list is being updated, and the
            // click is then ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (GroupDragAdapter.this.getItemViewType(position) == TYPE_OTHER_GROUP) {
                // An other group is appended to the end of myGroups, so the selected index is
                // unaffected.
                GroupEntity group = otherGroups.remove(position - myGroups.size() - 2);
                myGroups.add(group);
                notifyDataSetChanged();
            } else if (v == removeView) {
                // Example: my groups A, B, C with C selected (index 2); removing B leaves A, C and
                // the selection becomes 1. Removing the selected group itself moves the selection
                // to 0.
                GroupEntity selected = currentSelection < myGroups.size() ? myGroups.get(currentSelection) : null;
                GroupEntity group = myGroups.remove(position - 1);
                otherGroups.add(0, group);
                currentSelection = group == selected ? 0 : myGroups.indexOf(selected);
                notifyDataSetChanged();
            } else {
                // A plain click on one of my groups selects it and reports its list position, not
                // its myGroups index.
                currentSelection = position - 1;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            // A drag starts only for non-fixed groups in my section; returning false leaves the
            // long press unhandled.
            if (position != RecyclerView.NO_POSITION && GroupDragAdapter.this.getItemViewType(position) == TYPE_MY_GROUP
                    && !isFixed(myGroups.get(position - 1))) {
                touchHelper.startDrag(this);
                return true;
            }
            return false;
        }
    }
}
