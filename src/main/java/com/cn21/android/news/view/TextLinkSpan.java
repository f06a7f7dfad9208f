/*
 * A clickable text span that passes taps on to a supplied View.OnClickListener and draws either
 * underlined in the link colour or as plain text.
 */
package com.cn21.android.news.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cn21.android.news.utils.Logger;

public class TextLinkSpan extends ClickableSpan {
    String text;
    boolean underlined;
    View.OnClickListener listener;

    public TextLinkSpan(String text, boolean underlined, View.OnClickListener listener) {
        this.text = text;
        this.underlined = underlined;
        this.listener = listener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // When not underlined, the paint colour is left alone, so the span keeps the surrounding
        // text colour.
        if (underlined) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(true);
        } else {
            ds.setUnderlineText(false);
        }
    }


    @Override
    public void onClick(View widget) {
        // Logs each tap and then delegates; the listener given to the constructor must not be
        // null.
        Logger.info("devuser", "--> onClick");
        listener.onClick(widget);
    }
}
