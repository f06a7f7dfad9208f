/*
 * ItemTouchHelper callback that allows dragging in all four directions and no swiping. Each move
 * is handed to the adapter when it implements OnItemMoveListener.
 */
package com.cn21.android.news.manage.group;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 拖动排序：列表的 Adapter 实现 {@link OnItemMoveListener} 时，拖动交给它移动数据。
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {

    public interface OnItemMoveListener {

        /**
         * @return 是否已移动
         */
        boolean onItemMove(int fromPosition, int toPosition);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // The swipe flags are 0, so no swipe gesture is enabled.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof OnItemMoveListener) {
            // Passes the current adapter positions of the dragged holder and the target holder.
            // The listener's return value decides whether ItemTouchHelper treats the move as done.
            return ((OnItemMoveListener) adapter).onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        // An adapter without the listener interface refuses every move.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * 拖动由 Adapter 通过 ItemTouchHelper.startDrag 开始
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
