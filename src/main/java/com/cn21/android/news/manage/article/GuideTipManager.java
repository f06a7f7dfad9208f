/*
 * Shows and hides a single floating bubble that lists users over the activity's content view,
 * using a scale animation. show() works as a toggle. With no bubble it builds a RecommendListView
 * sized from the given width and height, adds it to the content root, and animates it in once it
 * is laid out; with a bubble present it animates the bubble out and removes it. The callback hears
 * visibility changes at the start of each show or hide, and the scale value on every frame.
 * Detaching the bubble clears the reference, which is what lets the next show() build a new one.
 */
package com.cn21.android.news.manage.article;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.cn21.android.news.adapter.AuthorListAdapter;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.utils.DeviceUtil;
import com.cn21.android.news.view.RecommendListView;

import java.util.ArrayList;
import java.util.List;

public class GuideTipManager implements View.OnAttachStateChangeListener {
    private static GuideTipManager instance;
    private View anchorView;
    private AuthorListAdapter.AuthorClickListener clickListener;
    private List<UserEntity> users;
    private RecommendListView bubbleView;
    private boolean isShowing = false;
    private boolean isDismissing = false;
    private String key;

    /**
     * Fractions of the size passed to show(); for example, 1080 by 1920 gives a bubble of 907 by
     * 1305 after the int casts truncate.
     */
    private final float widthRatio = 0.84f;
    private final float heightRatio = 0.68f;
    private GuideTipCallback callback;

    /**
     * Created on the first call with no locking. The one instance keeps the users, key, listener
     * and callback between shows.
     */
    public static GuideTipManager getInstance() {
        if (instance == null) {
            instance = new GuideTipManager();
        }
        return instance;
    }

    public void setUsers(List<UserEntity> users) {
        // Copies the elements into a new list, so later changes to the caller's list do not alter
        // the bubble's users. A null argument throws.
        this.users = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            this.users.add(users.get(i));
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCallback(GuideTipCallback callback) {
        this.callback = callback;
    }

    public void setClickListener(AuthorListAdapter.AuthorClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void show(View anchorView, int width, int height) {
        this.anchorView = anchorView;
        // Works as a toggle: the bubble reference stays set from creation until the view detaches,
        // so a second call while the bubble is shown dismisses it.
        if (bubbleView == null) {
            showBubble(anchorView, width, height);
        } else {
            dismiss();
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Reset here rather than in dismiss(), because removal finishes only when the hide
        // animation ends.
        bubbleView = null;
        isShowing = false;
    }

    private void showBubble(View v, int width, int height) {
        // isShowing blocks a second build while the show animation runs; it is cleared when that
        // animation ends.
        if (!isShowing) {
            isShowing = true;
            bubbleView = new RecommendListView(v.getContext(), clickListener, key, users, (int)(width * widthRatio), (int)(height * heightRatio));
            bubbleView.addOnAttachStateChangeListener(this);
            bubbleView.setOnRootViewClickListener(new RecommendListView.OnRootClickListener() {
                @Override
                public void onRootClick() {
                    dismiss();
                }
            });
            ((ViewGroup) v.getRootView().findViewById(android.R.id.content)).addView(bubbleView);
            // The pivot and translation need the measured width, so they wait for the first
            // pre-draw. The listener removes itself so it runs once, and returning false cancels
            // that frame so the bubble is not drawn at full size before its scale is set to 0.
            bubbleView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (bubbleView != null) {
                        bubbleView.getViewTreeObserver().removeOnPreDrawListener(this);
                        positionTriangle(bubbleView.getTriangleIcon());
                        animateShow();
                    }
                    return false;
                }
            });
            if (callback != null) {
                callback.onVisibilityChange(true);
            }
        }
    }

    public void dismiss() {
        if (!isDismissing) {
            isDismissing = true;
            // isDismissing stops overlapping hide animations. Visibility false is reported when
            // the hide starts, not when the view is removed.
            animateHide();
            if (callback != null) {
                callback.onVisibilityChange(false);
            }
        }
    }

    private void animateHide() {
        bubbleView.setPivotX(bubbleView.getWidth()/2);
        // The pivot Y equals the translation set in positionTriangle, 44 dp minus the bubble's top
        // margin, and the pivot X is the horizontal centre.
        bubbleView.setPivotY(DeviceUtil.dpToPx(anchorView.getContext(), 44.0F) - bubbleView.getTopMargin());

        ObjectAnimator sx = ObjectAnimator.ofFloat(bubbleView, "scaleX", bubbleView.getScaleX(), 0f);
        // Both axes start from the current scaleX, and only the X animator reports scale to the
        // callback.
        ObjectAnimator sy = ObjectAnimator.ofFloat(bubbleView, "scaleY", bubbleView.getScaleX(), 0f);
        sx.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (callback != null) {
                    callback.onScaleChange((float) animation.getAnimatedValue());
                }
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(sx, sy);
        set.setDuration(150);
        // The hide waits 100 ms and then shrinks over 150 ms with acceleration. Removal and the
        // isDismissing reset happen only at the end.
        set.setStartDelay(100);
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (bubbleView != null) {
                    bubbleView.removeFromParent();
                }
                isDismissing = false;
            }
        });
        set.start();
    }

    /**
     * The triangle view supplies only the context for the dp conversion; the whole bubble is
     * shifted, not the triangle.
     */
    private void positionTriangle(View triangle) {
        bubbleView.setTranslationX(0);
        bubbleView.setTranslationY(DeviceUtil.dpToPx(triangle.getContext(), 44.0F) - bubbleView.getTopMargin());
    }

    private void animateShow() {
        bubbleView.setPivotX(bubbleView.getWidth()/2);
        bubbleView.setPivotY(DeviceUtil.dpToPx(anchorView.getContext(), 44.0F) - bubbleView.getTopMargin());
        // Starting at scale 0 means the overshoot interpolator grows the bubble briefly past 1
        // before it settles at full size.
        bubbleView.setScaleX(0f);
        bubbleView.setScaleY(0f);

        ObjectAnimator sx = ObjectAnimator.ofFloat(bubbleView, "scaleX", bubbleView.getScaleX(), 1f);
        ObjectAnimator sy = ObjectAnimator.ofFloat(bubbleView, "scaleY", bubbleView.getScaleX(), 1f);
        sx.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (callback != null) {
                    callback.onScaleChange((float) animation.getAnimatedValue());
                }
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(sx, sy);
        set.setDuration(150);
        set.setInterpolator(new OvershootInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isShowing = false;
            }
        });
        set.start();
    }

    public interface GuideTipCallback {
        void onVisibilityChange(boolean show);
        void onScaleChange(float scale);
    }
}
