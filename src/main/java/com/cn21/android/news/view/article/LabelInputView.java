/*
 * EditText for typing a tag that reports every text change to the listener set with
 * setEditListener. Changes made in code are reported too, not only typing.
 */
package com.cn21.android.news.view.article;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 标签输入框里的输入框，文字变化时通知 LabelInputListener.onInputChanged
 */
public class LabelInputView extends EditText {

    private LabelInputListener editListener;

    public LabelInputView(Context context) {
        super(context);
        // Color 0 is fully transparent, which removes the default field background.
        setBackgroundColor(0);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Changes made before a listener is set are not reported.
                if (editListener != null) {
                    editListener.onInputChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setEditListener(LabelInputListener listener) {
        this.editListener = listener;
    }
}
