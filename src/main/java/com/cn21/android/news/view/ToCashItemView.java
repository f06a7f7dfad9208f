/*
 * Wraps a label and an amount EditText inflated from amount_input_lly. The constructor reads the
 * label, initial value and hint from XML attributes, applies them, and installs one focus listener
 * and one text watcher that forward each event to the callbacks set through setFocusChangeListener
 * and setTextChangedListener. Because the forwarders read those fields at event time, the
 * callbacks can be set after construction.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;

/**
 * @desc 我要提现中输入框布局
 */
public class ToCashItemView extends LinearLayout {

    private TextView label;
    private EditText amountInput;

    private String labelText;
    private String valueText;
    private String hintText;

    public ToCashItemView(Context context) {
        this(context, null);
    }

    public ToCashItemView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.amount_input_lly, this);

        label = (TextView) findViewById(R.id.amount_label);
        amountInput = (EditText) findViewById(R.id.to_cash_amount_et);

        // Forwards to focusChangeListener only when one is set; until then focus changes are
        // dropped.
        amountInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(focusChangeListener != null)
                    focusChangeListener.onFocusChange2(v, hasFocus);
            }
        });

        // Also fires for setText, so the setText in applyAttributes during construction passes
        // through here while the callback is still null and is not forwarded.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textChangedListener != null)
                    textChangedListener.beforeChange(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChangedListener != null)
                    textChangedListener.onChange(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (textChangedListener != null)
                    textChangedListener.afterChange(editable);
            }
        });


        // Indices 0 to 2 follow the attribute order of the ToCashItemView styleable; recycling in
        // finally returns the array even if a read throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ToCashItemView);

        try {
            labelText = typedArray.getString(0);
            valueText = typedArray.getString(1);
            hintText = typedArray.getString(2);

        } finally {
            typedArray.recycle();
        }

        applyAttributes();
    }

    /**
     * Being public, it can be called again, but it sets the input back to the stored valueText,
     * replacing anything typed.
     */
    public void applyAttributes() {
        label.setText(labelText);
        amountInput.setText(valueText);
        amountInput.setHint(hintText);
    }

    public void setText(String str){
        amountInput.setText(str);
    }

    /**
     * Leading and trailing spaces are removed, so "  12 " returns "12".
     */
    public String getText(){
        return amountInput.getText().toString().trim();
    }

    public void setEtTextHint(String text){
        amountInput.setHint(text);
    }

    private TextChangedCallback textChangedListener;

    private FocusChangeCallback focusChangeListener;

    public void setTextChangedListener(TextChangedCallback textChangedListener) {
        this.textChangedListener = textChangedListener;
    }

    /** 直接监听输入框文字变化 */
    public void setTextChangeListener(TextWatcher watcher) {
        // Adds the watcher beside the forwarding one; each call adds another, and none is removed
        // here.
        amountInput.addTextChangedListener(watcher);
    }

    public void setFocusChangeListener(FocusChangeCallback focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    public interface FocusChangeCallback{
        void onFocusChange2(View v, boolean hasFocus);
    }

    public interface TextChangedCallback {
        void beforeChange(CharSequence s, int start, int count, int after);

        void onChange(CharSequence s, int start, int before, int count);
        
        void afterChange(Editable s);
    }

    public void setInputType(int type){
        amountInput.setInputType(type);
    }

    public void setMaxLength(int maxLength){
        // Replaces every existing filter with one length filter, so setMaxLength(8) rejects a
        // ninth character.
        amountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
}
