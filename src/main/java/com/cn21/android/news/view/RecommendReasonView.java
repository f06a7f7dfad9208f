/*
 * Shows a recommendation reason, optionally prefixed by a nickname in a darker color, folded to
 * two lines with a button that expands or folds it. setRecReasonTxt fills the text and measures
 * its line count before layout if needed. It shows the button only when the text runs past two
 * lines. Tapping the button flips expanded, tells the OpenListener the position stored in the
 * view's tag, and applies the new line limit. Long-pressing the text offers a copy-to-clipboard
 * dialog.
 */
package com.cn21.android.news.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.ArticleRecommendReason;
import com.cn21.android.news.utils.DeviceUtil;
import com.cn21.android.news.utils.ToastUtils;

/**
 * 
 * 推荐理由收缩，扩展
 * 
 * 
 */
public class RecommendReasonView extends RelativeLayout {

    Context context;
    /** 推荐理由内容 */
    TextView contentView;
    /** 展开按钮 */
    private TextView expandButton;

    OpenListener openListener;
    /** 是否展开 */
    boolean expanded = false;
    private int index = 0;

    private WindowManager windowManager;
    private int screenWidth;
    /**
     * Width used to measure text before layout: the screen width minus a 47 dp side margin.
     */
    private int textWidth;
    private int sideMargin;

    public RecommendReasonView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public RecommendReasonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * The nickname span runs in black from 0 to its length, and the reason runs in gray from there
     * to the end. The caller passes the nickname with its colon already added.
     */
    private SpannableString buildSpannable(String nickName, String rec_reason) {
        SpannableString span = new SpannableString(nickName + rec_reason);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#6f6f6f")), nickName.length(), nickName.length() + rec_reason.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private void initViews() {

        // Screen width comes from the default display, so measuring assumes the text spans nearly
        // the full screen.
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
        sideMargin = DeviceUtil.dip2px(getContext(), 47);
        textWidth = screenWidth - sideMargin;

        inflate(context, R.layout.recommend_reason_view, this);

        contentView = (TextView) findViewById(R.id.reason_txt);
        expandButton = (TextView) findViewById(R.id.expand_txt);

        expandButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The listener is told before the view changes. getTag must hold an Integer
                // position whenever a listener is set, or the cast fails.
                expanded = !expanded;
                if (openListener != null) {
                    int position = (Integer) getTag();
                    openListener.onExpandChanged(expanded, position);
                }
                setRecView(expanded);
            }
        });
    }
    /**
     * Builds a one-item dialog and cancels it before acting on the choice. Choosing item 0 puts
     * the text on the clipboard as plain text and shows a toast.
     */
    final void showCopyDialog(final String text) {
        new AlertDialog.Builder(context, R.style.AppDialog).setItems(new String[]{"复制"}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                switch (which) {
                    case 0:
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("text", text));
                        ToastUtils.show(context, "已复制到剪切板");
                        break;
                }
            }

        }).show();
    }

    /**
     * Measures the text at most textWidth wide with unbounded height, then divides by the line
     * height: a measured 150 px at 50 px per line gives 3. Used when the view has no layout yet
     * and getLineCount cannot be relied on.
     */
    private int getLineNumber() {
        int textMeasureWidth = View.MeasureSpec.makeMeasureSpec(textWidth, View.MeasureSpec.AT_MOST);
        int textMeasureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(textMeasureWidth, textMeasureHeight);
        int lineHeight = contentView.getLineHeight();
        int line = contentView.getMeasuredHeight() / lineHeight;
        return line;
    }

    /** 推荐理由展开收起 */
    final void setRecView(boolean expanded) {

        // Expanded allows up to 50 lines and folded keeps 2. The button text switches between fold
        // and expand to match.
        if (expanded) {
            contentView.setMaxLines(50);
            expandButton.setText(getResources().getString(R.string.shouqi));
        } else {
            contentView.setMaxLines(2);
            expandButton.setText(getResources().getString(R.string.zhankaiquanwen));
        }
    }

    /** 展开或收起 监听器 */
    public void setOpenListener(OpenListener openListener) {
        this.openListener = openListener;
    }

    /** 设置推荐理由内容 */
    public void setRecReasonTxt(ArticleRecommendReason articleRecommendReason) {
        // Takes the expanded flag from the model rather than keeping the view's own.
        expanded = articleRecommendReason.isExpand;
        // Lifts the limit before counting, so the count reflects the full text and not a previous
        // two-line fold.
        contentView.setMaxLines(50);
        if (TextUtils.isEmpty(articleRecommendReason.nickName)) {
            contentView.setText(articleRecommendReason.recommendReason);
        } else {
            String nick = articleRecommendReason.nickName + "：";
            contentView.setText(buildSpannable(nick,articleRecommendReason.recommendReason));
        }
        //长按复制
        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyDialog(contentView.getText().toString());
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });


        int lineNumber=0;
        // Without a layout, getLineCount is not ready, so the text is measured by hand.
        if(contentView.getLayout()==null){
            lineNumber = getLineNumber();
        }else{
            lineNumber=contentView.getLineCount();
        }

        // Only text longer than two lines gets folded. Shorter text keeps the 50-line limit and
        // shows no button.
        if (lineNumber > 2) {
            expandButton.setVisibility(View.VISIBLE);
            setRecView(expanded);
        } else { // 不超过两行时不显示 展开 收起按钮
            expandButton.setVisibility(View.GONE);
        }
    }
}
