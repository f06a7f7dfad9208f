/*
 * Subclass of TextLinkSpan that adds nothing; its constructor passes text, underline flag and
 * listener straight through.
 */
package com.cn21.android.news.view;

import android.view.View;

/**
 * 文字中可点击的一段，同 TextLinkSpan
 */
public class ClickableSpanHolder extends TextLinkSpan {

    public ClickableSpanHolder(String text, boolean underlined, View.OnClickListener listener) {
        super(text, underlined, listener);
    }
}
