/*
 * Builds and starts view animations with static helpers that share no state. Single-property
 * ObjectAnimator factories, scale and fade AnimatorSets with default durations, a one-shot
 * pre-draw hook, an error shake and a layout transition for a ViewGroup. Callers must start the
 * returned animators themselves; shake and beginTransition start their effects directly.
 */
package com.cn21.android.news.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;

import com.cn21.android.news.R;

/**
 * 动画工具类
 */
public class AnimUtil {

    public static ObjectAnimator createTranslationY(View view, float value0, float value1) {
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y.getName(), value0, value1);
    }

    public static ObjectAnimator createRotationY(View view, float value0, float value1) {
        return ObjectAnimator.ofFloat(view, View.ROTATION_Y.getName(), value0, value1);
    }

    public static ObjectAnimator createScaleX(View view, float value0, float value1) {
        return ObjectAnimator.ofFloat(view, View.SCALE_X.getName(), value0, value1);
    }

    public static ObjectAnimator createScaleY(View view, float value0, float value1) {
        return ObjectAnimator.ofFloat(view, View.SCALE_Y.getName(), value0, value1);
    }

    public static ObjectAnimator createAlpha(View view, float value0, float value1) {
        return ObjectAnimator.ofFloat(view, View.ALPHA.getName(), value0, value1);
    }

    /**
     * Runs action once, just before the next draw of view, and returns result from onPreDraw;
     * returning false cancels that draw pass, which lets the caller set up state before the first
     * frame is shown.
     */
    public static void runOnPreDraw(final View view, final boolean result, final Runnable action) {
        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself before running action, so later draws never run it
                // again, even if action changes the layout.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                action.run();
                return result;
            }
        };
        view.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    public static void shake(View view, long delay) {
        Animation shake;
        // A shake only starts when the view has no animation or its current one has ended; if an
        // animation is still running, the call does nothing, so repeated calls do not restart the
        // shake.
        if (view.getAnimation() != null) {
            if (view.getAnimation().hasEnded()) {
                shake = AnimationUtils.loadAnimation(view.getContext(),
                        R.anim.shake_error);
                shake.setStartOffset(delay);
                view.startAnimation(shake);
            } else {
                return;
            }
        } else {
            shake = AnimationUtils.loadAnimation(view.getContext(),
                    R.anim.shake_error);
            shake.setStartOffset(delay);
            view.startAnimation(shake);
        }
    }

    public static AnimatorSet createScaleSet(View v, float scale, long duration, long startDelay) {
        // A duration of zero or less falls back to 300 ms; startDelay is used as given.
        if (duration <= 0) {
            duration = 300;
        }
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", scale, 1.0f);
        scaleX.setDuration(duration);
        // Each axis goes from scale to 1.0 and overshoots slightly before settling, so a scale of
        // 0.8 grows a little past full size and then comes back to it.
        scaleX.setInterpolator(new OvershootInterpolator());
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", scale, 1.0f);
        scaleY.setDuration(duration);
        scaleY.setInterpolator(new OvershootInterpolator());

        AnimatorSet scaleSet = new AnimatorSet();
        // with() links the two animators so X and Y scale run at the same time under the set's
        // single start delay.
        scaleSet.play(scaleX).with(scaleY);
        scaleSet.setStartDelay(startDelay);
        return scaleSet;
    }

    public static AnimatorSet createFadeSet(View v, float start, float end, int duration) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", start, end);
        AnimatorSet fadeSet = new AnimatorSet();
        // A duration of zero or less gives the fade a 150 ms default; the duration is set on the
        // set, which applies it to the alpha animator.
        if (duration <= 0) {
            fadeSet.setDuration(150);
        } else {
            fadeSet.setDuration(duration);
        }
        fadeSet.play(alpha);
        return fadeSet;
    }

    public static void beginTransition(ViewGroup viewGroup, Transition.TransitionListener listener) {
        // Below KitKat nothing happens and any layout changes the caller makes next appear without
        // animation; the listener is never called in that case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ChangeBounds changeBounds = new ChangeBounds();
            Fade fadeOut = new Fade(Fade.OUT);
            Fade fadeIn = new Fade(Fade.IN);
            TransitionSet set = new TransitionSet();
            // Sequential ordering plays fade out, then bounds change, then fade in; the 300 ms
            // duration set on the TransitionSet applies to each child, so the whole transition
            // takes about 900 ms.
            set.setOrdering(TransitionSet.ORDERING_SEQUENTIAL);
            set.setDuration(300);
            set.setInterpolator(new AccelerateInterpolator());
            set.addTransition(fadeOut).addTransition(changeBounds).addTransition(fadeIn);
            if (listener != null) {
                set.addListener(listener);
            }
            // Records the current state of viewGroup; the caller must change the views after this
            // call, in the same frame, for the transition to animate them.
            TransitionManager.beginDelayedTransition(viewGroup, set);
        }
    }

    public static void beginDefaultTransition(ViewGroup viewGroup) {
        beginTransition(viewGroup, null);
    }
}
