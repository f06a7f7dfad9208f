package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.ProfitTaskEntityRes;

import java.util.ArrayList;
import java.util.List;

/**
 * 收益任务列表。每行的 tag 为该行的 ProfitTaskEntity；邀请类任务（code 以 invite 开头）点击时回调
 * OnInviteListener，其他任务回调 OnItemClickListener2。
 */
public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.TaskHolder> {

    private final LayoutInflater inflater;
    private final List<ProfitTaskEntityRes.ProfitTaskEntity> data = new ArrayList<>();
    private OnItemClickListener2 itemClickListener;
    private OnInviteListener inviteListener;

    public TaskListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        this.itemClickListener = listener;
    }

    public void setOnInviteListener(OnInviteListener listener) {
        this.inviteListener = listener;
    }

    public void setData(List<ProfitTaskEntityRes.ProfitTaskEntity> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public TaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaskHolder(inflater.inflate(R.layout.task_center_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final TaskHolder holder, int position) {
        final ProfitTaskEntityRes.ProfitTaskEntity task = data.get(position);
        holder.itemView.setTag(task);
        holder.nameText.setText(task.isTipsType ? task.tips : task.taskName);
        holder.subText.setText(task.subTitle);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (task.code != null && task.code.startsWith("invite")) {
                    if (inviteListener != null) {
                        inviteListener.onInvite();
                    }
                } else if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class TaskHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView subText;

        TaskHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_taskName);
            subText = (TextView) itemView.findViewById(R.id.tv_belowLine);
        }
    }
}
