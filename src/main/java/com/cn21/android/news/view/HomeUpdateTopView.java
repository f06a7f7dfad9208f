/*
 * Binds the header row of a home-feed card and handles its clicks. setData shows the creator's
 * avatar, nickname, role badge and source label, and uses the card's type and style to decide
 * whether the unsubscribe icon shows. Tapping that icon opens a popup, and tapping the popup opens
 * a PayDialog. The dialog's confirm callback, onConfirm, sends a signed unsubscribe request. On
 * success it shows a toast, notifies the OnUpdateListener, posts a HomeEvent and emits refresh
 * events. initViews must run before setData or any click, because both read the child fields it
 * fills. The card stored by setData is the shared state read by onClick and onConfirm.
 */
package com.cn21.android.news.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.dialog.PayDialog;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.HomeEvent;
import com.cn21.android.news.model.ArticleMarkCreator;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.Card;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.params.RequestParams;
import com.cn21.android.news.ui.circle.MarkListActivity;
import com.cn21.android.news.ui.mine.RNFollowActivity;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.ImageLoaderUtils;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.ued.apm.util.UEDAgent;

import java.util.Map;

/**
 * The host Context must be an Activity, because onClick casts it. A source click on a mark card
 * also needs it to be a PayBaseActivity.
 */
public class HomeUpdateTopView extends LinearLayout implements View.OnClickListener, PayDialog.PayDialogListener {
    private Context context;
    private ImageView userPicView;
    private TextView userNameView;
    private ImageView vipIconView;
    private TextView fromView;
    private ImageView unsubscribeView;
    /**
     * A new dialog is built on each popup tap. onConfirm does nothing while this is still null.
     */
    private PayDialog unsubscribeDialog;
    /**
     * Holds the last non-null card passed to setData; a null argument keeps the previous one.
     */
    private Card card;

    /**
     * May be null. It is called only after the server accepts an unsubscribe.
     */
    private OnUpdateListener listener;

    public HomeUpdateTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Looks children up by id, so the layout must already be inflated into this view. Only the
     * avatar, source label and unsubscribe icon get click handling; the name and badge views get
     * none.
     */
    public void initViews() {
        userPicView = (ImageView) findViewById(R.id.user_pic_imageView_top);
        userPicView.setOnClickListener(this);
        vipIconView = (ImageView) findViewById(R.id.isVip_imageView_top);
        userNameView = (TextView) findViewById(R.id.user_name_textView_top);
        fromView = (TextView) findViewById(R.id.from_textView_top);
        fromView.setOnClickListener(this);
        unsubscribeView = (ImageView) findViewById(R.id.un_subscribe_imageView_top);
        unsubscribeView.setOnClickListener(this);
    }

    /**
     * Null card, obj or creator, or an empty iconUrl or nickName, skips those views without
     * clearing them. In those cases the view keeps whatever it showed for an earlier card.
     */
    public void setData(Card card) {
        if (card != null) {
            this.card = card;
            ArticleMarkList obj = card.obj;
            if (obj != null) {
                ArticleMarkCreator creator = obj.creator;
                if (creator != null) {
                    if (!TextUtils.isEmpty(creator.iconUrl)) {
                        ImageLoaderUtils.loadHeaderImageActivity(context, creator.iconUrl, userPicView);
                    }
                    if (!TextUtils.isEmpty(creator.nickName)) {
                        userNameView.setText(creator.nickName);
                    }
                    // Role flag 2 shows auth_v_m, flag 1 shows auth_v_m_blue, and any other flag
                    // hides the badge.
                    if (2 == UserEntity.getRoleFlag(creator.roles)) {
                        vipIconView.setVisibility(VISIBLE);
                        vipIconView.setImageResource(R.mipmap.auth_v_m);
                    } else if (1 == UserEntity.getRoleFlag(creator.roles)) {
                        vipIconView.setVisibility(VISIBLE);
                        vipIconView.setImageResource(R.mipmap.auth_v_m_blue);
                    } else {
                        vipIconView.setVisibility(GONE);
                    }
                }

                String cardType = card.cardType;
                String cardStyle = card.cardStyle;
                // Only these four exact type/style pairs touch the icon and label. Any other pair
                // leaves both as they were.
                if ("biz_card".equals(cardType) && "hlist@img#txt".equals(cardStyle)) {
                    unsubscribeView.setVisibility(GONE);
                } else if ("biz_card".equals(cardType) && "img@txt".equals(cardStyle)) {
                    unsubscribeView.setVisibility(GONE);
                } else if ("marklist".equals(cardType) && "marklist".equals(cardStyle)) {
                    unsubscribeView.setVisibility(GONE);
                    // A listType other than 0 or 1 leaves the source text unchanged.
                    if (obj.listType == 0) {
                        fromView.setText(R.string.share_list);
                    } else if (1 == obj.listType) {
                        fromView.setText(R.string.share_circle);
                    }
                } else if ("mark".equals(cardType) && "mark".equals(cardStyle)) {
                    //判断是否显示取消订阅按钮: 用户本人的看点列表不能取消订阅、未订阅的看点列表不能取消订阅
                    if (canUnsubscribe(obj)) {
                        unsubscribeView.setVisibility(VISIBLE);
                    } else {
                        unsubscribeView.setVisibility(GONE);
                    }

                    // An empty listName, or a listType other than 0 or 1, leaves the earlier
                    // source text in place.
                    if (!TextUtils.isEmpty(obj.listName)) {
                        if (obj.listType == 0) {
                            fromView.setText(context.getString(R.string.from_list, obj.listName));
                        } else if (1 == obj.listType) {
                            fromView.setText(context.getString(R.string.from_circle, obj.listName));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when isSubscribe is 1 and the current user is not shown to be the creator.
     * If either openid is empty, the ownership test treats the user as not the creator. For
     * example, an empty current openid with isSubscribe 1 gives true.
     */
    private boolean canUnsubscribe(ArticleMarkList obj) {
        boolean result = false;
        if (obj != null) {
            ArticleMarkCreator creator = obj.creator;
            if (creator != null) {
                String currentOpenId = UserInfoUtil.getOpenId();
                // The negation is true unless both openids are non-empty and equal.
                if (!(!TextUtils.isEmpty(currentOpenId) && !TextUtils.isEmpty(creator.openid) && currentOpenId.equals(creator.openid))) {
                    if (1 == obj.isSubscribe) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.un_subscribe_imageView_top == id) {
            // 显示取消订阅弹窗
            View popupView = LayoutInflater.from(context).inflate(R.layout.cancel_subscription_popup_window, null);
            final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Dims the host window to 0.8 alpha; the dismiss listener below restores it to 1.0.
            AppUtils.setWindowAlpha((Activity) context, 0.8f);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int[] popupLocation = AppUtils.calculatePopupPosition((Activity) context, v, popupView);
            // Moves the computed x 22 raw pixels left. This is not scaled by density.
            popupLocation[0] = popupLocation[0] - 22;
            popupWindow.showAtLocation(v,
                    Gravity.TOP | Gravity.START, popupLocation[0], popupLocation[1]);

            // popupWindow 消失
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    AppUtils.setWindowAlpha((Activity) context, 1.0f);
                }
            });
            // 取消订阅取消框
            popupView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //取消订阅 埋点
                    UEDAgent.trackCustomKVEvent(context, "excerptCard_unsubscribe_click", null, null);
                    popupWindow.dismiss();
                    // Dismisses the popup first, then builds the dialog only when the card and its
                    // obj exist. A payType of 0 passes false and any other value passes true; for
                    // example, payType 2 gives true.
                    if (card != null && card.obj != null) {
                        int payType = card.obj.payType;
                        int listType = card.obj.listType;
                        if (payType == 0) {
                            unsubscribeDialog = new PayDialog(context, false, listType);
                        } else {
                            unsubscribeDialog = new PayDialog(context, true, listType);
                        }
                        // Routes the dialog's confirm and cancel back to onConfirm and onCancel
                        // here.
                        unsubscribeDialog.setListener(HomeUpdateTopView.this);
                        unsubscribeDialog.show();
                    }
                }
            });
        } else if (R.id.from_textView_top == id) {
            // The network check comes first, so offline taps show a toast even for card types that
            // would not navigate.
            if (!NetworkUtil.isNetworkAvailable(context)) {
                ToastUtils.showToastRes(context, R.string.net_not_available);
                return;
            }
            if (card == null) {
                return;
            }
            String cardType = card.cardType;
            String cardStyle = card.cardStyle;
            // 这些卡片类型点击来源不跳转
            if ("biz_card".equals(cardType) && "hlist@img#txt".equals(cardStyle)) {

            } else if ("biz_card".equals(cardType) && "img@txt".equals(cardStyle)) {

            } else if ("marklist".equals(cardType) && "marklist".equals(cardStyle)) {

            } else if ("mark".equals(cardType) && "mark".equals(cardStyle) && card.obj != null) {
                // Both branches open MarkListActivity with the same extras. A listType other than
                // 0 or 1 does nothing.
                if (card.obj.listType == 0) {
                    Intent intent = new Intent(context, MarkListActivity.class);
                    intent.putExtra("listId", card.obj.listId);
                    intent.putExtra("listType", card.obj.listType);
                    context.startActivity(intent);
                    ((PayBaseActivity) context).overridePendingTransition(R.anim.push_right_in, R.anim.activity_notmove);
                } else if (1 == card.obj.listType) {
                    Intent intent = new Intent(context, MarkListActivity.class);
                    intent.putExtra("listId", card.obj.listId);
                    intent.putExtra("listType", card.obj.listType);
                    context.startActivity(intent);
                    ((PayBaseActivity) context).overridePendingTransition(R.anim.push_right_in, R.anim.activity_notmove);
                }
            }
        } else if (R.id.user_pic_imageView_top == id) {
            // The tap is tracked before the network check, so offline taps are also counted.
            UEDAgent.trackCustomKVEvent(context, "excerptCard_portrait_click", null, null);
            if (!NetworkUtil.isNetworkAvailable(context)) {
                ToastUtils.showToastRes(context, R.string.net_not_available);
                return;
            }
            // Opens the profile only when the creator has a non-empty openid; otherwise the tap
            // does nothing more.
            if (card != null && card.obj != null && card.obj.creator != null) {
                ArticleMarkCreator creator = card.obj.creator;
                if (!TextUtils.isEmpty(creator.openid)) {
                    RNFollowActivity.launch(context, creator.openid);
                }
            }
        }
    }

    public void setOnHomeUpdateTopViewListener(OnUpdateListener onUpdateListener) {
        this.listener = onUpdateListener;
    }

    /**
     * Each guard returns silently except the network one, which shows a toast. The request is sent
     * only when both the current openid and the card's listId are non-empty.
     */
    @Override
    public void onConfirm() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtils.showToastRes(context, R.string.net_not_available);
            return;
        }

        if (unsubscribeDialog == null) {
            return;
        }

        if (card == null || card.obj == null) {
            return;
        }

        String currentOpenId = UserInfoUtil.getOpenId();
        String listId = card.obj.listId;
        if (!TextUtils.isEmpty(currentOpenId) && !TextUtils.isEmpty(listId)) {
            Map<String, String> cancelSubscribeParams = RequestParams.getUnsubscribeParams(currentOpenId, listId);
            ApiService api = ApiClient.createService(ApiService.class);
            // The parameters are signed before the call. Retrofit's enqueue runs the request
            // asynchronously and reports back through the callback.
            Call<BaseEntity> apiCall = api.unsubscribeMarkList(SignUtil2.signParams(context, cancelSubscribeParams));
            apiCall.enqueue(new Callback<BaseEntity>() {
                @Override
                public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
                    // A non-2xx status, an empty body or a body whose succeed() is false ends here
                    // with no message to the user.
                    if (!response.isSuccessful() || response.body() == null || !response.body().succeed()) {
                        return;
                    }
                    //提示取消订阅成功
                    Toast.makeText(context, "取消订阅成功", Toast.LENGTH_SHORT).show();

                    // The listener is told only once the server has accepted the unsubscribe.
                    if (listener != null) {
                        listener.onUnsubscribed();
                    }

                    HomeEvent homeEvent = new HomeEvent();
                    // Both reload flags are set so that subscribers refresh the update and follow
                    // feeds.
                    homeEvent.isNeedToReloadUpdate = true;
                    homeEvent.isNeedToReloadFollow = true;
                    BusProvider.postHomeEvent(homeEvent);

                    AppApplication app = AppApplication.instance;
                    // Sends two named events with no payload through the application's event
                    // emitter.
                    app.getEventEmitter().sendEvent("refreshHomeFromNet", null);
                    app.getEventEmitter().sendEvent("refreshMineFromNet", null);
                }

                // Network failures are ignored and show nothing.
                @Override
                public void onFailure(Call<BaseEntity> call, Throwable t) {
                }
            });
        }
    }

    @Override
    public void onCancel() {
        if (unsubscribeDialog == null) {

        }
    }

    /**
     * Fired once for each unsubscribe that the server confirms.
     */
    public interface OnUpdateListener {
        void onUnsubscribed();
    }
}
