/*
 * Draws a three-tab header and reports taps on it as indices: the comment tab gives 1, the
 * notification tab gives 2 and the msg tab gives 0. A tap only calls the listener; text colors
 * change only when selectTab is called with one of those indices, which also logs an analytics
 * event through UEDAgent using the stored context. initViews must run after the child views exist
 * and before any other method, since the other methods dereference the views it looks up. Each tab
 * also has a red-dot image with its own setter.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.ued.apm.util.UEDAgent;

public class MessgeTabLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Receives tab indices from onClick; while it is null, taps are ignored.
     */
    public TabClickListener tabClickListener;

    private RelativeLayout commentTab;
    private RelativeLayout notificationTab;
    private RelativeLayout msgTab;

    private ImageView commentRedPoint;
    private ImageView notificationRedPoint;
    private ImageView chatRedPoint;

    private TextView commentTv;
    private TextView notificationTv;
    private TextView msgTv;

    /**
     * Kept from the constructor only to pass to the analytics calls in selectTab.
     */
    private Context context;

    public void setTabClickListener(TabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    public MessgeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Looks the children up by id, so run before the layout's children are added it stores nulls
     * and later calls fail; it also hides all three red dots as the starting state.
     */
    public void initViews() {
        commentTab = (RelativeLayout) findViewById(R.id.tab_comment);
        notificationTab = (RelativeLayout) findViewById(R.id.tab_notification);
        msgTab = (RelativeLayout) findViewById(R.id.tab_msg);

        commentTab.setOnClickListener(this);
        notificationTab.setOnClickListener(this);
        msgTab.setOnClickListener(this);

        commentTv = (TextView) findViewById(R.id.tab_comment_tv);
        notificationTv = (TextView) findViewById(R.id.tab_notification_tv);
        msgTv = (TextView) findViewById(R.id.tab_msg_tv);

        commentRedPoint = (ImageView) findViewById(R.id.tab_comment_redpoint);
        notificationRedPoint = (ImageView) findViewById(R.id.tab_notification_redpoint);
        chatRedPoint = (ImageView) findViewById(R.id.tab_msg_redpoint);

        commentRedPoint.setVisibility(View.GONE);
        notificationRedPoint.setVisibility(View.GONE);
        chatRedPoint.setVisibility(View.GONE);
    }

    /**
     * Uses the same numbering as onClick: 0 highlights msgTv, 1 commentTv and 2 notificationTv,
     * each time setting the other two back to common_44; any other index changes nothing and logs
     * nothing.
     */
    public void selectTab(int index) {
        switch (index) {
            case 0:
                UEDAgent.trackCustomKVEvent(context, "message_privateLetter_click", null, null);
                commentTv.setTextColor(getResources().getColor(R.color.common_44));
                notificationTv.setTextColor(getResources().getColor(R.color.common_44));
                msgTv.setTextColor(getResources().getColor(R.color.common_f52));
                break;
            case 1:
                UEDAgent.trackCustomKVEvent(context, "message_comment_click", null, null);
                commentTv.setTextColor(getResources().getColor(R.color.common_f52));
                notificationTv.setTextColor(getResources().getColor(R.color.common_44));
                msgTv.setTextColor(getResources().getColor(R.color.common_44));
                break;
            case 2:
                UEDAgent.trackCustomKVEvent(context, "message_inform_click", null, null);
                commentTv.setTextColor(getResources().getColor(R.color.common_44));
                notificationTv.setTextColor(getResources().getColor(R.color.common_f52));
                msgTv.setTextColor(getResources().getColor(R.color.common_44));
                break;
        }
    }

    /**
     * VISIBLE shows the dot and GONE removes it from layout; the other two dot setters work the
     * same way.
     */
    public void setCommentRedPoint(boolean isShow) {
        commentRedPoint.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setNotificationRedPoint(boolean isShow) {
        notificationRedPoint.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setChatRedPoint(boolean isShow) {
        chatRedPoint.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Switches on the tapped tab's id; the msg tab maps to 0, not 2, to match the case order
        // in selectTab.
        switch (view.getId()) {
            case R.id.tab_comment:
                if (tabClickListener != null) {
                    tabClickListener.onTabSelected(1);
                }
                break;
            case R.id.tab_notification:
                if (tabClickListener != null) {
                    tabClickListener.onTabSelected(2);
                }
                break;
            case R.id.tab_msg:
                if (tabClickListener != null) {
                    tabClickListener.onTabSelected(0);
                }
                break;
        }
    }

    public interface TabClickListener {
        void onTabSelected(int msgType);
    }
}
