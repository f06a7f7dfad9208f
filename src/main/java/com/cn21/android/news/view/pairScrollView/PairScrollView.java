/*
 * A vertical layout that links its first two PairScrollChild children after inflation, in layout
 * order: the first becomes the top child and the second the bottom. Each child gets a listener for
 * its scroll changes. When a child sits at the shared edge and the velocity has the right sign,
 * the listener stops that child and flings the other with the negated velocity.
 */
package com.cn21.android.news.view.pairScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 上下排列两个 PairScrollChild（文章正文在上、文章信息在下）：上面的滚到底部时，把剩余的甩动速度
 * 交给下面的继续滚；下面的滚回顶部时，把向上的甩动交给上面的。
 */
public class PairScrollView extends LinearLayout {

    private PairScrollChild topChild;
    private PairScrollChild bottomChild;

    public PairScrollView(Context context) {
        this(context, null);
    }

    public PairScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PairScrollChild) {
                // Only the first two matching children are linked; further ones are ignored, and
                // with fewer than two, nothing is linked.
                if (topChild == null) {
                    topChild = (PairScrollChild) child;
                } else if (bottomChild == null) {
                    bottomChild = (PairScrollChild) child;
                }
            }
        }
        if (topChild == null || bottomChild == null) {
            return;
        }
        topChild.setScrollChangeListener(new PairScrollListener() {
            @Override
            public void onPairScrollChanged(int l, int t, int oldl, int oldt, int velocity) {
                // 向下甩到正文底部，剩余速度交给下面的信息视图
                if (velocity < 0 && topChild.isAtBottom()) {
                    topChild.stopScroll();
                    // Negates the velocity before handing it over: a report of -3000 at the top
                    // child's bottom becomes fling(3000) on the bottom child.
                    bottomChild.fling(-velocity);
                }
            }
        });
        bottomChild.setScrollChangeListener(new PairScrollListener() {
            @Override
            public void onPairScrollChanged(int l, int t, int oldl, int oldt, int velocity) {
                // 向上甩回信息视图顶部，剩余速度交给上面的正文
                if (velocity > 0 && bottomChild.isAtTop()) {
                    bottomChild.stopScroll();
                    topChild.fling(-velocity);
                }
            }
        });
    }
}
