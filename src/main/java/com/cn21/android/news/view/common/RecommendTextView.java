package com.cn21.android.news.view.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.ToastUtils;

/**
 * 推荐描述扩展TextView
 */
public class RecommendTextView extends TextView {

    static final String TAG = RecommendTextView.class.getSimpleName();

    BufferType bufferType = BufferType.NORMAL;
    private CharSequence fullText;
    private int highlightEnd = 0;

    // 0 = collapsed, 1 = expanded
    private int expandState;

    // calculation
    private TextPaint textPaint;
    private Layout layout;
    private int lineCount = -1;
    private int availableWidth = 0;
    private int fallbackWidth = 0;

    // text strings
    private String expandText = "";
    private String collapseText = "";

    // listeners
    private ExpandToggleListener clickListener;
    private ExpandStateListener expandListener;

    Context context;

    /**
     * This constructor skips init(), so no toggle, long-press, line limit or context is set.
     */
    public RecommendTextView(Context context) {
        super(context);
    }

    public RecommendTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }


    private String nullToEmpty(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }

    /**
     * Provides a hook for calling "super.setText". This ensures we don't
     * recursively call [.setText]
     */
    final void setTextSuper(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    private int safeLength(String str) {
        return str == null ? 0 : str.length();
    }


    private void init() {

        // Both strings start empty, so the resource strings are always loaded.
        if (TextUtils.isEmpty(expandText)) {
            expandText = getResources().getString(R.string.view_more);
        }

        if (TextUtils.isEmpty(collapseText)) {
            collapseText = getResources().getString(R.string.view_less);
        }

        clickListener = new ExpandToggleListener(this);
        setOnClickListener(clickListener);
        // Two lines matches the collapsed state, expandState 0.
        setMaxLines(2);

        // One-shot listener. It removes itself on the first layout, when a width exists, and
        // rebuilds text that was left untrimmed while the width was 0.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = getViewTreeObserver();

                // removeOnGlobalLayoutListener exists from API 16; older versions only have the
                // deprecated name.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    //noinspection deprecation
                    obs.removeGlobalOnLayoutListener(this);
                }
                Log.i(TAG, "init() addOnGlobalLayoutListener --------->");
                setTextSuper(getNewTextByConfig(), bufferType);
            }
        });

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies the displayed text, which when collapsed is the trimmed text with its
                // suffix, not fullText.
                if (!TextUtils.isEmpty(getText().toString())) {
                    showCopyDialog(getText().toString());
                }
                // Returning true consumes the long press, so no click follows.
                return true;
            }
        });

    }

    /**
     * Collapsed shows 2 lines and expanded up to 20, so longer expanded text is clipped. The
     * listener is told after the state changes, then the text is rebuilt for the new state.
     */
    final void toggleExpand() {
        switch (expandState) {
            case 0: {
                setMaxLines(20);
                expandState = 1;

                if (expandListener != null) {
                    expandListener.onExpand(this);
                }
            }
            break;
            case 1: {
                setMaxLines(2);
                expandState = 0;

                if (expandListener != null) {
                    expandListener.onCollapse(this);
                }
            }
            break;
        }

        setTextSuper(getNewTextByConfig(), bufferType);
    }


    final void showCopyDialog(final String text) {
        final String items[] = new String[1];
        items[0] = "复制";
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        switch (which) {
                            case 0:
                                ClipboardManager mClipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData data = ClipData.newPlainText("text", text);
                                mClipboard.setPrimaryClip(data);
                                ToastUtils.showToast(context, "已复制到剪切板");
                                break;
                        }
                    }
                }).show();
    }


    /**
     * Collapsed text longer than two lines is cut on the second line and ends with "... " plus
     * expandText. Expanded text longer than two lines gets " " plus collapseText. Text of two
     * lines or fewer comes back whole, with only the leading highlight. While no positive width is
     * known, fullText is returned unchanged.
     */
    final CharSequence getNewTextByConfig() {

        if (TextUtils.isEmpty(this.fullText)) {
            return fullText;
        }

        // update text with expand/collapse suffix
        layout = getLayout();

        // determine the available width; don't draw if not possible
        if (layout != null) {
            availableWidth = layout.getWidth();
        }

        // Width comes from the layout, else from the view width, else from the width given to
        // setContent, the last two minus padding. With none known, the text stays untrimmed until
        // the global layout pass rebuilds it.
        if (availableWidth <= 0) {
            if (getWidth() == 0) {
                if (fallbackWidth == 0) {
                    return fullText;
                } else {
                    availableWidth = fallbackWidth - getPaddingLeft() - getPaddingRight();
                }
            } else {
                availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            }
        }

        textPaint = getPaint();
        SpannableStringBuilder ssb = null;
        lineCount = -1;

        switch (expandState) {
            case 0: {
                layout = new DynamicLayout(fullText, textPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                lineCount = layout.getLineCount();
                if (lineCount <= 2) {
                    if (highlightEnd > 0) {
                        ssb = new SpannableStringBuilder(fullText);;
                        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, highlightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        return ssb;
                    } else {
                        return fullText;
                    }
                }

                // Line index 1 is the second line, the one that must hold the suffix.
                int indexEnd = getValidLayout().getLineEnd(1);
                int indexStart = getValidLayout().getLineStart(1);
                Log.i(TAG, logPrefix() + " indexStart --> " + indexStart);
                Log.i(TAG, logPrefix() + " indexEnd --> " + indexEnd);
                // First guess in characters: drop as many characters as the suffix has. Example:
                // second line ends at 60 and expandText has 4 characters, so 60 - 3 - (4 + 1) =
                // 52. The loops below then correct this by pixel width.
                int indexEndTrimmed = indexEnd - safeLength("...") - (safeLength(expandText) + safeLength(" "));
                Log.i(TAG, logPrefix() + " indexEndTrimmed --> " + indexEndTrimmed);
                if (indexEndTrimmed <= 0) {
                    return fullText.subSequence(0, indexEnd);
                }

                // Keeps the cut from falling before the start of the second line.
                if (indexStart > indexEndTrimmed) {
                    indexEndTrimmed = indexStart;
                }

                // Pixels left on the second line after the kept text; adding 0.5 rounds the
                // measured float.
                int widthRecommendTextTrimmed = getValidLayout().getWidth() - (int) (textPaint.measureText(fullText.subSequence(indexStart, indexEndTrimmed).toString()) + 0.5);
                float widthTailReplaced = textPaint.measureText(nullToEmpty("...") + nullToEmpty(expandText) + nullToEmpty(" "));
                Log.i(TAG, logPrefix() + " remainWidth : " + widthRecommendTextTrimmed + "  ,  widthTailReplaced : " + widthTailReplaced);

                // If room is left, characters are added back one by one until the suffix would no
                // longer fit; the last step overshoots, hence length -= 1. Otherwise characters
                // are dropped until the kept text plus suffix fit, never going back past the line
                // start.
                if (widthRecommendTextTrimmed > widthTailReplaced) {
                    int length = 0;
                    int width = 0;
                    while (widthRecommendTextTrimmed > width + widthTailReplaced) {
                        length++;
                        if ((indexEndTrimmed + length) > fullText.length()) break;
                        width = (int) (textPaint.measureText(fullText.subSequence(indexEndTrimmed, indexEndTrimmed + length).toString()) + 0.5);
                    }
                    length -= 1;
                    indexEndTrimmed += length;
                } else {
                    int length = 0;
                    int width = 0;
                    while ((width + widthRecommendTextTrimmed) < widthTailReplaced) {
                        length -= 1;
                        if ((indexEndTrimmed + length) <= indexStart) {
                            break;
                        }
                        width = (int) (textPaint.measureText(fullText.subSequence(indexEndTrimmed + length, indexEndTrimmed).toString()) + 0.5);
                    }
                    indexEndTrimmed += length;
                }

                Log.i(TAG, logPrefix() + " indexEndTrimmedRevised --> " + indexEndTrimmed);
                // The appended characters are the same ones measured in widthTailReplaced, so the
                // fitted width stays valid.
                ssb = new SpannableStringBuilder(fullText, 0, indexEndTrimmed).append(nullToEmpty("..."));
                ssb.append(nullToEmpty(" ") + nullToEmpty(expandText));
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, highlightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Colours only the trailing expand label, counted back from the end.
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#4a90e2")), ssb.length() - safeLength(expandText), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            break;
            case 1: {
                layout = new DynamicLayout(fullText, textPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                lineCount = layout.getLineCount();
                if (lineCount <= 2) {
                    if (highlightEnd > 0) {
                        ssb = new SpannableStringBuilder(fullText);;
                        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, highlightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        return ssb;
                    } else {
                        return fullText;
                    }
                }

                ssb = new SpannableStringBuilder(fullText).append(" ").append(collapseText);
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, highlightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#4a90e2")), ssb.length() - safeLength(collapseText), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            break;
            default:
                return fullText;
        }

        return ssb;
    }

    /**
     * Prefers the layout built in getNewTextByConfig over the view's own.
     */
    private Layout getValidLayout() {
        return layout != null ? layout : getLayout();
    }

    private CharSequence logPrefix() {
        int len = fullText.length();
        return fullText.subSequence(Math.min(9, len), Math.min(13, len));
    }

    /**
     * Sets the text content
     *
     * @param text      The content
     * @param width     The available view width
     * @param _expandState The expand state of the output text (0 collapsed, 1 expanded)
     * @param hightLightEnd     The end index of the highlighted leading part
     */
    public void setContent(CharSequence text, int width, int _expandState, int hightLightEnd) {
        this.highlightEnd = hightLightEnd;
        this.fallbackWidth = width;
        this.expandState = _expandState;
        setMaxLines(_expandState == 1 ? 20 : 2);
        setText(text);
    }



    public int getExpandState() {
        return this.expandState;
    }

    /**
     * Sets the listener notified when the text is expanded or collapsed
     */
    public void setExpandListener(ExpandStateListener listener) {
        this.expandListener = listener;
    }


    @Override
    public void setText(CharSequence text, BufferType bufferType) {

        this.fullText = text;
        this.bufferType = bufferType;
        setTextSuper(getNewTextByConfig(), bufferType);
    }

}
