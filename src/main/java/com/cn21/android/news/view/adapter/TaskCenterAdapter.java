/*
 * Builds a vertical task timeline and appends one extra "更多任务 >" row after the tasks. getCount
 * adds MORE_TASK rows only when there is at least one task, and both getView and getItem treat
 * position == datas.size() as that extra row. Task rows take their state icon, text colours and
 * circle drawable from userTask.status. The circle is then replaced when the task grants a gift
 * reward. The connecting lines above the first row and below the last row are hidden, so the
 * timeline has open ends.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.entity.TaskInfo;

import java.util.ArrayList;

public class TaskCenterAdapter extends BaseAdapter {
    private ArrayList<TaskInfo> datas = new ArrayList<TaskInfo>();
    private LayoutInflater mInflater;
    /**
     * Number of rows appended after the tasks. getView and getItem only single out position
     * datas.size(), so only a value of 1 matches how rows are drawn.
     */
    private int MORE_TASK = 1;//更多任务状态

    public TaskCenterAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * A null or empty argument leaves the previous tasks in place, so this method cannot empty the
     * adapter. It also does not call notifyDataSetChanged.
     */
    public void setData(ArrayList<TaskInfo> datas) {
        if (this.datas == null) {
            this.datas = new ArrayList<TaskInfo>();
        }
        if (datas != null && datas.size() > 0) {
            this.datas.clear();
            this.datas.addAll(datas);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.task_center_item, null);
            holder = new ViewHolder();
            holder.circleLineIv = (ImageView) convertView.findViewById(R.id.iv_circleLine);
            holder.taskStateIv = (ImageView) convertView.findViewById(R.id.tv_taskState);
            holder.taskRewards = (LinearLayout) convertView.findViewById(R.id.ll_taskRewards);
            holder.aboveLineTv = (TextView) convertView.findViewById(R.id.tv_aboveLine);
            holder.belowLineTv = (TextView) convertView.findViewById(R.id.tv_belowLine);
            holder.taskNameTv = (TextView) convertView.findViewById(R.id.tv_taskName);
            holder.jifenTv = (TextView) convertView.findViewById(R.id.tv_jifen);
            holder.liulbTv = (TextView) convertView.findViewById(R.id.tv_liulb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With 3 tasks, getCount is 4: position 0 hides the upper line, and position 3 is the
        // "more" row with its lower line hidden.
        holder.aboveLineTv.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.belowLineTv.setVisibility(position == datas.size() ? View.INVISIBLE : View.VISIBLE);
        // The "more" row hides the rewards with INVISIBLE, which keeps its space, but removes the
        // state icon with GONE.
        if (position == datas.size()) {
            holder.taskRewards.setVisibility(View.INVISIBLE);
            holder.taskStateIv.setVisibility(View.GONE);
            holder.taskNameTv.setText("更多任务 >");
            holder.taskNameTv.setTextColor(Color.parseColor("#FFFFFF"));
            holder.circleLineIv.setImageResource(R.drawable.task_center_line_circle_white);
        } else {
            holder.taskRewards.setVisibility(View.VISIBLE);
            holder.taskStateIv.setVisibility(View.VISIBLE);
            TaskInfo mTaskInfo = datas.get(position);
            int lineCircleRid = 0;
            // Status 2 or 3 counts as finished and gets grey text and a grey circle. A null
            // userTask or any other status gets the clock icon and white or light-blue text.
            if (mTaskInfo.userTask != null && (mTaskInfo.userTask.status == 2 || mTaskInfo.userTask.status == 3)) {
                holder.taskStateIv.setImageResource(R.drawable.task_complete_icon);
                holder.taskNameTv.setTextColor(Color.parseColor("#61676C"));
                holder.jifenTv.setTextColor(Color.parseColor("#61676C"));
                holder.liulbTv.setTextColor(Color.parseColor("#61676C"));
                lineCircleRid = R.drawable.task_center_line_circle_gray;
            } else {
                holder.taskStateIv.setImageResource(R.drawable.task_time_icon);
                holder.taskNameTv.setTextColor(Color.parseColor("#FFFFFF"));
                holder.jifenTv.setTextColor(Color.parseColor("#99b5ca"));
                holder.liulbTv.setTextColor(Color.parseColor("#99b5ca"));
                lineCircleRid = R.drawable.task_center_line_circle_white;
            }
            holder.taskNameTv.setText(mTaskInfo.taskName);
            // Reward views are shown or hidden on every bind because a recycled row may carry the
            // previous task's visibility.
            if (mTaskInfo.credit > 0) {
                holder.jifenTv.setText("+" + datas.get(position).credit);
                holder.jifenTv.setVisibility(View.VISIBLE);
            } else {
                holder.jifenTv.setVisibility(View.GONE);
            }
            if (mTaskInfo.giftNum > 0) {
                holder.liulbTv.setText("+" + datas.get(position).giftNum);
                holder.liulbTv.setVisibility(View.VISIBLE);
                // A gift reward overrides the circle chosen from the status, even for finished
                // tasks.
                lineCircleRid = R.drawable.task_center_line_circle_liulb;
            } else {
                holder.liulbTv.setVisibility(View.GONE);
            }
            holder.circleLineIv.setImageResource(lineCircleRid);
        }
        return convertView;
    }

    private static class ViewHolder {
        public ImageView circleLineIv;//圆点圈
        public ImageView taskStateIv;//任务完成状态
        public LinearLayout taskRewards;//任务奖励布局
        public TextView aboveLineTv;//上线
        public TextView belowLineTv;//下线
        public TextView taskNameTv;//任务名
        public TextView jifenTv;//积分
        public TextView liulbTv;//流量币

    }

    @Override
    public int getCount() {
        // 添加一排-更多任务
        return datas.size() > 0 ? datas.size() + MORE_TASK : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the "more" row, so callers must check before casting.
        return position == datas.size() ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
