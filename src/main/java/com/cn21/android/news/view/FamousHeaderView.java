/*
 * A header for a famous person's page showing name, avatar, follow icon, identity badge and a
 * follow button, filled in by the caller through the setters. Clicks on the header, name and icon
 * go to a FamousHeaderClickListener. The follow button checks the network and the login, then
 * sends a follow or unfollow request through FollowManager. The requesting flag blocks a second
 * request until a callback clears it. The callbacks then set the button state from the server
 * result.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.FollowManager;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.utils.DeviceUtil;
import com.cn21.android.news.utils.ImageLoader;
import com.cn21.android.news.utils.LoginUtil;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ToastUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FamousHeaderView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private TextView nameView;
    private ImageView avatarView;
    private ImageView followIconView;
    private ImageView identityView;

    private ImageView followButton;
    private FamousHeaderClickListener clickListener;

    /**
     * True when the button shows the not-followed image, so a click sends a follow.
     * setFollowIconView keeps it in step with the image.
     */
    private boolean following;
    private String openid;
    /**
     * Package-private so the nested callbacks can clear it. It is set just before each request.
     */
    boolean requesting;

    public FamousHeaderView(Context context) {
        this(context, null);
    }

    public FamousHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflate(context, R.layout.view_famous_header, this);
        initViews();
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.name_view);
        avatarView = (ImageView) findViewById(R.id.image_view);
        followIconView = (ImageView) findViewById(R.id.icon_view);
        identityView = (ImageView) findViewById(R.id.identity_view);
        followButton = (ImageView) findViewById(R.id.follow);

        nameView.setOnClickListener(this);
        followIconView.setOnClickListener(this);
        followButton.setOnClickListener(this);

        // Header height is 4/7 of the screen width; for example, 1080 px wide gives 4320 / 7 = 617
        // px after integer division.
        int listHeaderHeight = DeviceUtil.getScreenWidth(context) * 4 / 7;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, listHeaderHeight);
        findViewById(R.id.header_container).setLayoutParams(layoutParams);
        findViewById(R.id.header_container).setOnClickListener(this);
    }

    private void follow(Context context, String openid) {
        requesting = true;
        // Action 1 asks FollowManager to follow. The callback gets this view so it can reset
        // requesting and the button.
        FollowManager.getInstance().follow(context, openid, 1, "", new FollowCallback(this, context));
    }

    private void unfollow(Context context, String openid) {
        requesting = true;
        // The same call with action 0 unfollows.
        FollowManager.getInstance().follow(context, openid, 0, "", new UnfollowCallback(this, context));
    }

    public String getOpenid() {
        return openid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_container:
                if (clickListener != null) {
                    clickListener.onHeaderClick();
                }
                break;
            case R.id.icon_view:
            case R.id.name_view:
                if (clickListener != null) {
                    clickListener.onAvatarClick();
                }
                break;
            case R.id.follow:
                // Checks run in order: network first, then login, and only then a request. A
                // missing login opens the login screen and shows a hint.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastUtils.show(context, context.getResources().getString(R.text.famous_net_not_available));
                } else if (!LoginUtil.isLogin()) {
                    LoginUtil.launchLogin(context, 5, true);
                    ToastUtils.show(context, context.getResources().getString(R.text.famous_login_first));
                } else {
                    // A click while a request is pending is ignored, so repeated taps send only
                    // one request.
                    if (!requesting) {
                        if (following) {
                            follow(context, getOpenid());
                        } else {
                            unfollow(context, getOpenid());
                        }
                    }
                }
                break;

        }
    }

    public void setFamousHeaderClickListener(FamousHeaderClickListener listener) {
        this.clickListener = listener;
    }

    public void setFamousIdentity(String identity) {
        // Role 0 hides the badge, 1 shows the blue mark, and any other value shows the orange one.
        int role = UserEntity.getRoleFlag(identity);

        if (role == 0) {
            identityView.setVisibility(GONE);
        } else if (role == 1) {
            identityView.setVisibility(VISIBLE);
            identityView.setImageResource(R.mipmap.famous_identity_blue_v);
        } else {
            identityView.setVisibility(VISIBLE);
            identityView.setImageResource(R.mipmap.famous_identity_orange_v);
        }
    }

    public void setFamousImg(String url) {
        ImageLoader.loadImage(context, url, avatarView);
    }

    public void setFamousName(String name) {
        nameView.setText(name);
    }

    public void setFollowIcon(String url) {
        ImageLoader.loadIcon(context, url, followIconView);
    }

    public void setFollowIconView(int state) {
        // State 1 means followed: the followed image is shown and following becomes false, so the
        // next click unfollows. Any other state shows the follow image and sets following to true.
        if (state == 1) {
            followButton.setImageResource(R.drawable.famous_followed_btn);
            following = false;
        } else {
            followButton.setImageResource(R.drawable.article_detail_layout_selector);
            following = true;
        }
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    /**
     * Handles the follow reply: success marks the button followed, while a rejected or empty reply
     * shows a message and sets the not-followed state.
     */
    static class FollowCallback implements Callback {
        final FamousHeaderView owner;
        final Context context;

        FollowCallback(FamousHeaderView owner, Context context) {
            this.owner = owner;
            this.context = context;
        }

        public void handleEntity(BaseEntity baseEntity, Response response) {
            // Cleared first so the button accepts clicks again whatever the outcome.
            this.owner.requesting = false;
            if (baseEntity != null) {
                if (baseEntity.succeed()) {
                    this.owner.setFollowIconView(1);
                } else {
                    ToastUtils.show(this.context, baseEntity.msg);
                    this.owner.setFollowIconView(0);
                }
            } else {
                ToastUtils.show(this.context, this.context.getResources().getString(R.text.famous_follow_failed));
                this.owner.setFollowIconView(0);
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            // A transport or HTTP error only clears the flag and shows a message; the button state
            // stays as it was.
            this.owner.requesting = false;
            ToastUtils.show(this.context, this.context.getResources().getString(R.text.famous_follow_failed));
        }

        @Override
        public void success(Object o, Response response) {
            // The body is cast to BaseEntity, so any other body type throws ClassCastException
            // here.
            handleEntity((BaseEntity) o, response);
        }
    }

    /**
     * Handles the unfollow reply, mirroring FollowCallback: success shows the not-followed state,
     * and a rejected or empty reply restores the followed state.
     */
    static class UnfollowCallback implements Callback {
        final FamousHeaderView owner;
        final Context context;

        UnfollowCallback(FamousHeaderView owner, Context context) {
            this.owner = owner;
            this.context = context;
        }

        public void handleEntity(BaseEntity baseEntity, Response response) {
            this.owner.requesting = false;
            if (baseEntity != null) {
                if (baseEntity.succeed()) {
                    this.owner.setFollowIconView(0);
                } else {
                    ToastUtils.show(this.context, baseEntity.msg);
                    this.owner.setFollowIconView(1);
                }
            } else {
                ToastUtils.show(this.context, this.context.getResources().getString(R.text.famous_unfollow_failed));
                this.owner.setFollowIconView(1);
            }

        }

        @Override
        public void failure(RetrofitError retrofitError) {
            // As in FollowCallback, an error only clears the flag and shows a message.
            this.owner.requesting = false;
            ToastUtils.show(this.context, this.context.getResources().getString(R.text.famous_unfollow_failed));
        }

        @Override
        public void success(Object o, Response response) {
            handleEntity((BaseEntity) o, response);
        }
    }
}
