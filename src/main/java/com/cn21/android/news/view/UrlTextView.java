/*
 * Scans the text with Patterns.WEB_URL and attaches one ClickableSpan to each match, each span
 * capturing its own matched string. A click opens that address through BrowserActivity.start, and
 * the span is restyled in LINK_COLOR with no underline.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.ui.main.BrowserActivity;

import java.util.regex.Matcher;

/**
 * 显示消息文字，其中的网址显示为蓝色链接，点击在内置浏览器中打开
 */
public class UrlTextView extends TextView {

    private static final int LINK_COLOR = Color.parseColor("#58b4f3");

    public UrlTextView(Context context) {
        super(context);
    }

    public UrlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrlText(final Context context, String text) {
        // Null or empty text is set as it is, with no spans.
        if (TextUtils.isEmpty(text)) {
            setText(text);
            return;
        }
        SpannableString span = new SpannableString(text);
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        boolean hasLink = false;
        while (matcher.find()) {
            hasLink = true;
            final String url = matcher.group();
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String fullUrl = url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url;
                    BrowserActivity.start(context, "", fullUrl);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(LINK_COLOR);
                    ds.setUnderlineText(false);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(span);
        // LinkMovementMethod is what delivers taps to ClickableSpans, and it is installed only
        // when at least one address was found.
        if (hasLink) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
