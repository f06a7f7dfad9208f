/*
 * Builds styled text for TextViews. One path parses HTML and maps its links to router-driven click
 * spans tinted a fixed blue. Two helpers color a character range of plain text, one of them
 * optionally adding a caller-supplied click span over the same range.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.cn21.android.news.router.UrlRouter;
import com.cn21.android.news.view.TextLinkSpan;

public class SpanUtils {

    public static String linkify(Context context, String html) {
        // Null or empty input returns an empty string.
        if (TextUtils.isEmpty(html)) {
            return "";
        } else {
            Spannable spannables = (Spannable) Html.fromHtml(html);
            // Falls back to the raw HTML when parsing yields no text or no URLSpan links, so the
            // caller gets the markup back unchanged in those cases.
            if (spannables == null || spannables.length() <= 0) {
                return html;
            }
            URLSpan[] links = spannables.getSpans(0, spannables.length(), URLSpan.class);
            if (links.length < 1) {
                return html;
            }
            SpannableStringBuilder strBuffer = new SpannableStringBuilder(spannables);
            // The builder starts from the parsed text with every span removed, so only the spans
            // added in the loop remain on it.
            strBuffer.clearSpans();
            for (URLSpan link : links) {
                // Offsets come from the parsed text and apply to the builder because it holds the
                // same characters.
                int start = spannables.getSpanStart(link);
                int end = spannables.getSpanEnd(link);
                String string = spannables.subSequence(start, end).toString();
                strBuffer.setSpan(new UrlClickSpan(link.getURL(), string, context), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                strBuffer.setSpan(new ForegroundColorSpan(Color.parseColor("#58b4f3")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // toString yields the parsed text without its markup.
            return strBuffer.toString();
        }
    }

    /**
     * Click span that opens its URL through UrlRouter and passes the link's visible text as the
     * page title.
     */
    private static class UrlClickSpan extends ClickableSpan implements View.OnClickListener {
        private String url;
        private Context context;
        private String text;

        UrlClickSpan(String url, String text, Context context) {
            this.url = url;
            this.context = context;
            this.text = text;
        }

        @Override
        public void onClick(View v) {
            UrlRouter.getInstance().openUrlWithTitle(context, text, url);
        }
    }

    /**
     * colorId is used as the color value of ForegroundColorSpan. start and end are character
     * offsets with end exclusive, so text "Hello world" with 6 and 11 colors "world". Offsets
     * outside the text make setSpan throw.
     */
    public static SpannableString colorText(int colorId, int start, int end, String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(
                new ForegroundColorSpan(colorId),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableString;
    }

    public static SpannableString colorTextWithSpan(int colorId, int start, int end, String text, TextLinkSpan textLinkSpan) {
        SpannableString spannableString = new SpannableString(text);
        // A null textLinkSpan leaves only the color span on the range.
        if(textLinkSpan != null){
            spannableString.setSpan(
                    textLinkSpan,
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        spannableString.setSpan(
                new ForegroundColorSpan(colorId),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableString;
    }
}
