/*
 * Shows a text that is either cut to four lines ending in "..." plus the expand label, or shown
 * whole with the collapse label appended; a text that lays out in four lines or fewer is shown
 * unchanged. setTextWithState stores the text, the usable width and the state, then buildText
 * produces what is displayed. Each click flips the state, rebuilds the text and only then notifies
 * the listener, so the listener reads the new state through getExpandState.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;

/**
 * 可展开/收起的评论、摘要文字：收起时最多显示 COLLAPSED_LINES 行，末尾为 "... 全文"，
 * 展开时显示全文并在末尾加 " 收起"；点击切换，状态变化后通知 OnExpandListener。
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

    public static final int STATE_COLLAPSED = 0;
    public static final int STATE_EXPANDED = 1;
    /**
     * Both the number of lines kept when collapsed and the threshold above which the labels appear
     * at all.
     */
    private static final int COLLAPSED_LINES = 4;
    private static final String ELLIPSIS = "...";

    private CharSequence fullText;
    private int expandState = STATE_COLLAPSED;
    private int textWidth;
    private String expandText;
    private String collapseText;
    private OnExpandListener expandListener;

    public interface OnExpandListener {
        /**
         * The default forwards to saveExpandState, so an implementer can override either method.
         */
        default void onExpandStateChanged(ExpandableTextView textView) {
            saveExpandState(textView);
        }

        default void saveExpandState(ExpandableTextView textView) {
        }
    }

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        expandText = context.getString(R.string.view_more);
        collapseText = context.getString(R.string.view_less);
    }

    public void setExpandListener(OnExpandListener listener) {
        this.expandListener = listener;
    }

    public int getExpandState() {
        return expandState;
    }

    /**
     * Like the other two setters, this only delegates; a null state means collapsed.
     */
    public void setExpandText(String text, int width, Integer state) {
        setTextWithState(text, width, state);
    }

    public void setExpandableText(String text, int width, int state) {
        setTextWithState(text, width, state);
    }

    public void setExpandedText(String text, int width, Integer state) {
        setTextWithState(text, width, state);
    }

    /**
     * @param text  完整文字
     * @param width 控件宽度（含内边距）
     * @param state 0 收起 1 展开
     */
    public void setTextWithState(String text, int width, Integer state) {
        this.fullText = text == null ? "" : text;
        // Width left for text after padding; if it is zero or negative, buildText returns the text
        // unchanged.
        this.textWidth = width - getPaddingLeft() - getPaddingRight();
        this.expandState = state == null ? STATE_COLLAPSED : state;
        // Registers the view itself as click listener on every call, replacing any other click
        // listener set on it.
        setOnClickListener(this);
        super.setText(buildText(), BufferType.NORMAL);
    }

    @Override
    public void onClick(View v) {
        expandState = expandState == STATE_COLLAPSED ? STATE_EXPANDED : STATE_COLLAPSED;
        super.setText(buildText(), BufferType.NORMAL);
        if (expandListener != null) {
            expandListener.onExpandStateChanged(this);
        }
    }

    /**
     * Recomputes the displayed text from fullText, textWidth and expandState each time it is
     * called, so the same inputs always give the same result.
     */
    CharSequence buildText() {
        if (TextUtils.isEmpty(fullText) || textWidth <= 0) {
            return fullText;
        }
        TextPaint paint = getPaint();
        // Lays out the full text with the view's own paint at textWidth to count lines and find
        // where the fourth line starts and ends.
        Layout layout = new StaticLayout(fullText, paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        if (layout.getLineCount() <= COLLAPSED_LINES) {
            return fullText;
        }
        SpannableStringBuilder ssb;
        String tail;
        if (expandState == STATE_EXPANDED) {
            tail = collapseText;
            ssb = new SpannableStringBuilder(fullText).append(" ").append(tail);
        } else {
            tail = expandText;
            // Index COLLAPSED_LINES - 1 is the fourth line, the last one kept.
            int lineStart = layout.getLineStart(COLLAPSED_LINES - 1);
            int end = layout.getLineEnd(COLLAPSED_LINES - 1);
            float tailWidth = paint.measureText(ELLIPSIS + " " + tail);
            // 最后一行留出 "... 全文" 的宽度
            while (end > lineStart && paint.measureText(fullText, lineStart, end) + tailWidth > textWidth) {
                end--;
            }
            // 不把换行符留在截断处
            while (end > lineStart && fullText.charAt(end - 1) == '\n') {
                end--;
            }
            ssb = new SpannableStringBuilder(fullText, 0, end).append(ELLIPSIS).append(" ").append(tail);
        }
        // Only the label is coloured: the span runs from ssb.length() - tail.length() to the end,
        // in both states.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#4a90e2")), ssb.length() - tail.length(), ssb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}
