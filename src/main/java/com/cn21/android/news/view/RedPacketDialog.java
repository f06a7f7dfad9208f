/*
 * Builds a red-packet popup, shows it as soon as it is constructed, fills it from a chat entity
 * and hands button taps to a listener. The constructor shows the dialog before it sets the window
 * content and looks up the views, so every other method can rely on those view fields. The panel
 * switches between a "get" layout and a "detail" layout according to a receive status. onGet and
 * onProfit give the actions to the caller, which can then update the open dialog with
 * showRocateButton, hideRocateButton, showMoney or showReceived.
 */
package com.cn21.android.news.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.ChatEntity;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.ImageLoaderUtils;

public class RedPacketDialog implements View.OnClickListener {
    private RedPacketListener listener;
    Context context;
    private TextView nickNameText;
    private TextView moneyText;
    private TextView statusText;
    private TextView labelText;
    private ImageView userIcon;
    private Button profitButton;
    private RelativeLayout getLayout;
    private RelativeLayout detailLayout;
    private TextView getTextView;
    private TextView rocateTextView;
    private ImageView closeButton;
    AlertDialog dialog;

    public RedPacketDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context, R.style.dialog).create();
        // show() runs before setContentView because AlertDialog installs its own layout the first
        // time it is shown; content set earlier would be replaced.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.activity_red_package);

        closeButton = (ImageView) window.findViewById(R.id.close_iv);
        nickNameText = (TextView) window.findViewById(R.id.red_package_nick_name);
        moneyText = (TextView) window.findViewById(R.id.red_package_money);
        statusText = (TextView) window.findViewById(R.id.red_package_status);
        labelText = (TextView) window.findViewById(R.id.label);
        userIcon = (ImageView) window.findViewById(R.id.red_package_user_icon);
        profitButton = (Button) window.findViewById(R.id.to_profit);
        getLayout = (RelativeLayout) window.findViewById(R.id.get_rly);
        detailLayout = (RelativeLayout) window.findViewById(R.id.detail_rly);
        getTextView = (TextView) window.findViewById(R.id.get_tv);
        rocateTextView = (TextView) window.findViewById(R.id.rocate_tv);

        // Only close, profit and get receive taps; the rocate view gets no click listener here.
        closeButton.setOnClickListener(this);
        profitButton.setOnClickListener(this);
        getTextView.setOnClickListener(this);
    }

    public void setListener(RedPacketListener listener) {
        this.listener = listener;
    }

    /**
     * entity.extra must be non-null because its receiveStatus picks the layout. The header text
     * appends "的红包" to the nick name, so a nick name "A" shows as "A的红包".
     */
    public void bindEntity(ChatEntity entity) {
        labelText.setText(entity.text);
        updateStatus(entity.extra.receiveStatus);
        ImageLoaderUtils.loadHeadImage(context, entity.iconUrl, userIcon);
        nickNameText.setText(entity.nickName + "的红包");
    }

    /**
     * Forces the amount visible again, since statuses 1 and 2 in updateStatus hide it. The int is
     * formatted by AppUtils.formatMoney and inserted into the red_package_money string resource.
     */
    public void showMoney(int money) {
        moneyText.setVisibility(View.VISIBLE);
        moneyText.setText(context.getResources().getString(R.string.red_package_money, AppUtils.formatMoney(money)));
    }

    /**
     * Changes only the status text; it does not switch layouts, so it is visible only while the
     * detail layout is showing.
     */
    public void showReceived() {
        statusText.setText("领取成功");
    }

    @Override
    public void onClick(View v) {
        // Close dismisses the dialog without notifying the listener. Get and profit call the
        // listener and leave the dialog open; if no listener is set, they do nothing.
        switch (v.getId()) {
            case R.id.close_iv:
                dismiss();
                break;
            case R.id.get_tv:
                if (listener != null) {
                    listener.onGet();
                }
                break;
            case R.id.to_profit:
                if (listener != null) {
                    listener.onProfit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Status 0 shows the get layout. Statuses 1 and 2 both switch to the detail layout and hide
     * the label and the amount, and differ only in the message. Any other value leaves every view
     * unchanged.
     */
    public void updateStatus(int status) {
        switch (status) {
            case 0:
                showGetLayout();
                break;
            case 1:
                showDetailLayout();
                labelText.setVisibility(View.GONE);
                moneyText.setVisibility(View.GONE);
                statusText.setText("您已经领取过了");
                break;
            case 2:
                showDetailLayout();
                labelText.setVisibility(View.GONE);
                moneyText.setVisibility(View.GONE);
                statusText.setText("红包已过期");
                break;
        }
    }

    public void showDetailLayout() {
        getLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the label but not moneyText, so an amount hidden by status 1 or 2 stays hidden
     * until showMoney runs.
     */
    public void showGetLayout() {
        labelText.setVisibility(View.VISIBLE);
        getLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
    }

    /**
     * Swaps the get text for the rocate view and returns that view so the caller can act on it
     * directly; hideRocateButton reverses the swap.
     */
    public View showRocateButton() {
        getTextView.setVisibility(View.GONE);
        rocateTextView.setVisibility(View.VISIBLE);
        return rocateTextView;
    }

    public void hideRocateButton() {
        getTextView.setVisibility(View.VISIBLE);
        rocateTextView.setVisibility(View.GONE);
    }

    /**
     * No null check is needed because the constructor always assigns dialog.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public interface RedPacketListener {
        void onGet();

        void onProfit();
    }
}
