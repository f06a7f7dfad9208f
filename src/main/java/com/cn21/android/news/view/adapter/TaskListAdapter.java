/*
 * Shows profit tasks from a private copy of the list passed to setData. Each bind derives a done
 * flag that switches the icons and text colors, hides a non-positive reward and writes the
 * progress. It also attaches a click handler that routes by task code to one of two optional
 * listeners. TaskHolder looks up a row's views once, so binds only assign values.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.ProfitTaskEntityRes;
import com.cn21.android.news.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收益任务列表，每行显示任务名、奖励、进度与完成状态。每行的 tag 为该行的 ProfitTaskEntity；邀请类任务（code 以 invite 开头）点击时回调
 * OnInviteListener，其他任务回调 OnItemClickListener2。
 */
public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.TaskHolder> {

    private final LayoutInflater inflater;
    /**
     * Final and owned by the adapter; setData replaces its contents, so the caller's list object
     * itself is not kept.
     */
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
        // The list must be non-null; addAll copies its elements in order.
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
        // Set on every bind so a recycled row always carries its current task.
        holder.itemView.setTag(task);
        // Tip-type tasks show their tips text in place of the task name.
        holder.nameText.setText(task.isTipsType ? task.tips : task.taskName);
        holder.subText.setText(task.subTitle);
        // 与 TaskCenterAdapter 的同一行一样：完成（或已领取）为灰色与完成图标，否则为白色与计时图标
        boolean done = task.finishStatus == 1 || task.isReceived == 1;
        holder.stateIv.setImageResource(done ? R.drawable.task_complete_icon : R.drawable.task_time_icon);
        holder.circleLineIv.setImageResource(done ? R.drawable.task_center_line_circle_gray : R.drawable.task_center_line_circle_white);
        holder.nameText.setTextColor(Color.parseColor(done ? "#61676C" : "#FFFFFF"));
        holder.rewardText.setTextColor(Color.parseColor(done ? "#61676C" : "#99b5ca"));
        holder.progressText.setTextColor(Color.parseColor(done ? "#61676C" : "#99b5ca"));
        // 奖励（分）为 0 时不显示；进度为完成数/目标数
        holder.rewardsLayout.setVisibility(View.VISIBLE);
        // Only the reward text is hidden for a price of 0 or below; the progress text stays
        // visible.
        holder.rewardText.setVisibility(task.taskPrice > 0 ? View.VISIBLE : View.GONE);
        // The result of AppUtils.formatMoney is shown between a leading "+" and a trailing yuan
        // suffix.
        holder.rewardText.setText("+" + AppUtils.formatMoney(task.taskPrice) + "元");
        // For example, finishNum 2 and objectNum 5 show 2/5.
        holder.progressText.setText(task.finishNum + "/" + task.objectNum);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A task with a null code takes the item-click path. A code starting with invite
                // always takes the invite path, and does nothing if no invite listener is set.
                if (task.code != null && task.code.startsWith("invite")) {
                    if (inviteListener != null) {
                        inviteListener.onInvite();
                    }
                } else if (itemClickListener != null) {
                    // Read at click time so the position reflects any shift since bind.
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Finds all row views once per inflated row so each bind only assigns values.
     */
    static class TaskHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView subText;
        final ImageView circleLineIv;
        final ImageView stateIv;
        final LinearLayout rewardsLayout;
        final TextView rewardText;
        final TextView progressText;

        TaskHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_taskName);
            subText = (TextView) itemView.findViewById(R.id.tv_belowLine);
            circleLineIv = (ImageView) itemView.findViewById(R.id.iv_circleLine);
            stateIv = (ImageView) itemView.findViewById(R.id.tv_taskState);
            rewardsLayout = (LinearLayout) itemView.findViewById(R.id.ll_taskRewards);
            rewardText = (TextView) itemView.findViewById(R.id.tv_jifen);
            progressText = (TextView) itemView.findViewById(R.id.tv_liulb);
        }
    }
}
