/*
 * Small working replacement of SlidingMenu (com.jeremyfeinstein.slidingmenu, not served by any
 * registry). Called members only: a content view above a left menu and a right (secondary) menu;
 * showMenu/showSecondaryMenu slide the content aside by the width the behind offset leaves,
 * showContent slides it back. No drag gestures: touch mode is only recorded.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stacks left menu, right menu and content frames and shifts only the content frame sideways;
 * every change to mode, offsets, size or shown state reruns apply(), so the layout follows at
 * once.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private static final int SHOW_CONTENT = 0;
    private static final int SHOW_MENU = 1;
    private static final int SHOW_SECONDARY = 2;

    private final FrameLayout menuFrame;
    private final FrameLayout secondaryFrame;
    private final FrameLayout contentFrame;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int shadowWidth;
    private int leftBehindOffset;
    private int rightBehindOffset;
    private boolean leftEnabled = true;
    private boolean rightEnabled = true;
    private int showing = SHOW_CONTENT;

    public SlidingMenu(Context context) {
        super(context);
        menuFrame = new FrameLayout(context);
        secondaryFrame = new FrameLayout(context);
        contentFrame = new FrameLayout(context);
        addView(menuFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(secondaryFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        apply();
    }

    public void setMode(int mode) {
        this.mode = mode;
        apply();
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    public int getTouchModeAbove() {
        return touchModeAbove;
    }

    /**
     * The shadow width is only stored: nothing here draws a shadow, while the library draws one
     * beside the content.
     */
    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setLeftBehindOffset(int offset) {
        leftBehindOffset = offset;
        apply();
    }

    public void setRightBehindOffset(int offset) {
        rightBehindOffset = offset;
        apply();
    }

    public void setSlidingLeftEnabled(boolean enabled) {
        leftEnabled = enabled;
    }

    public void setSlidingRightEnabled(boolean enabled) {
        rightEnabled = enabled;
    }

    public void setContent(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        menuFrame.removeAllViews();
        menuFrame.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, false));
    }

    public void setSecondaryMenu(View view) {
        secondaryFrame.removeAllViews();
        secondaryFrame.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setSecondaryMenu(int layoutResId) {
        setSecondaryMenu(LayoutInflater.from(getContext()).inflate(layoutResId, secondaryFrame, false));
    }

    /** 左右任一菜单展开时为 true。 */
    public boolean isMenuShowing() {
        return showing != SHOW_CONTENT;
    }

    public boolean isSecondaryMenuShowing() {
        return showing == SHOW_SECONDARY;
    }

    public void showMenu() {
        if (mode == RIGHT) {
            showSecondaryMenu();
            return;
        }
        showing = SHOW_MENU;
        apply();
    }

    public void showSecondaryMenu() {
        if (mode == LEFT) {
            return;
        }
        showing = SHOW_SECONDARY;
        apply();
    }

    public void showContent() {
        showing = SHOW_CONTENT;
        apply();
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        apply();
    }

    private void apply() {
        int width = getWidth();
        menuFrame.setVisibility(showing == SHOW_MENU ? VISIBLE : INVISIBLE);
        secondaryFrame.setVisibility(showing == SHOW_SECONDARY ? VISIBLE : INVISIBLE);
        menuFrame.setPadding(0, 0, leftBehindOffset, 0);
        secondaryFrame.setPadding(rightBehindOffset, 0, 0, 0);
        float x = 0;
        if (showing == SHOW_MENU) {
            x = Math.max(0, width - leftBehindOffset);
        } else if (showing == SHOW_SECONDARY) {
            x = -Math.max(0, width - rightBehindOffset);
        }
        // The move is immediate, without the library's slide animation; on a view 1080 px wide
        // with a left behind offset of 200, the content jumps 880 px right.
        contentFrame.setTranslationX(x);
    }
}
