/*
 * Builds a tag input box on FlowLayout: an edit field stays the last child, tags are inserted
 * before it, and one optional selected tag sits at the front. A tag has status 1 when plain and 2
 * when highlighted; a first click, or a backspace on an empty field, highlights a tag and a second
 * one removes it and tells the change listener. Adding stops once the layout holds more than five
 * children, the field included, and the field is then hidden. Typed text goes to the edit listener
 * on Done, Send or Enter, and again when the tag list is read.
 */
package com.cn21.android.news.view.article;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.cn21.android.news.model.TagEntity;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：标签输入框，通过自定义的FlowLayout来实现．
 */

public class LabelEditContainer extends FlowLayout {
    static final String TAG = LabelEditContainer.class.getSimpleName();
    LabelInputView inputField;
    LabelInputListener editListener;
    TagChangeListener changeListener;
    private Context context;
    private TagItemView selectedTagView = null;
    /**
     * Clicking a plain tag clears every highlight and highlights it; clicking an already
     * highlighted tag removes it, re-checks the field's visibility and reports the removal.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TagItemView tagView = (TagItemView) view;
            if (tagView.getStatus() == 1) {
                deselectAllTags();
                tagView.setStatus(2);
            } else {
                removeView(view);
                updateInputVisibility();
                changeListener.onTagRemoved(tagView.getTagEntity());
            }
        }
    };
    /**
     * Reacts to the IME Done or Send action or to an Enter key release (action 1 is ACTION_UP);
     * empty text is not passed on, and returning false leaves the event to default handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
            if (id == EditorInfo.IME_ACTION_SEND || id == EditorInfo.IME_ACTION_DONE ||
                    (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode()
                            && 1 == keyEvent.getAction())) {
                if (editListener != null && !TextUtils.isEmpty(inputField.getText().toString())) {
                    editListener.onInputConfirmed(inputField.getText().toString());
                }
            }
            return false;
        }
    };
    /**
     * Only a delete press on an empty field is handled here; returning false lets the field still
     * delete characters when it has text.
     */
    private OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if (keyCode == KeyEvent.KEYCODE_DEL && (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                LogUtils.log(TAG, "按下删除键  > " + inputField.getText().toString());
                if (TextUtils.isEmpty(inputField.getText().toString()))
                    onBackspaceOnEmptyInput();
            }
            return false;
        }
    };

    public LabelEditContainer(Context context) {
        this(context, null);
    }

    public LabelEditContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        inputField = new LabelInputView(context);
        inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputField.setInputType(InputType.TYPE_CLASS_TEXT);
        inputField.setSingleLine(true);
        inputField.setOnEditorActionListener(editorActionListener);
        inputField.setOnKeyListener(keyListener);
        inputField.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllTags();
            }
        });
        // The field is added first, so every later insert at getChildCount() - 1 lands before it
        // and it stays the last child.
        addView(inputField);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAllTags();
            }
        });
    }


    /**
     * Called after each add or remove so the field's visibility follows the current child count.
     */
    final void updateInputVisibility() {
        if (isTagLimitReached()) {
            inputField.setVisibility(View.GONE);
        } else {
            inputField.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 功能：当删除键下按，但input为空时，该若何处理
     */
   final void onBackspaceOnEmptyInput() {
        // More than one child means a view sits before the field; index getChildCount() - 2 is
        // that view, e.g. index 2 with two tags before the field and the selected tag at index 0.
        if (getChildCount() > 1) {
            View lastTag = getChildAt(getChildCount() - 2);
            if (lastTag instanceof TagItemView) {
                TagItemView lastTagView = (TagItemView) lastTag;
                if (lastTagView.getStatus() == 1) {
                    lastTagView.setStatus(2);
                } else {
                    removeView(lastTag);
                    updateInputVisibility();
                    changeListener.onTagRemoved(lastTagView.getTagEntity());
                }
            }
        }
    }

    /**
     * 功能：显示被选中的tag
     */
    public void showSelectedTag(TagEntity label) {
        // A selected tag is allowed below the limit, or at the limit when it only replaces the
        // current one, since that swap leaves the child count unchanged.
        if (!isTagLimitReached() || hasSelectedTag()) {
            if (selectedTagView != null) {
                removeView(selectedTagView);
                selectedTagView = null;
            }
            selectedTagView = new TagItemView(context, label);
            selectedTagView.setStatus(1);
            selectedTagView.setOnClickListener(tagClickListener);
            addView(selectedTagView, 0);
            updateInputVisibility();
            if (changeListener != null)
                changeListener.onTagAdded(label);
        }
    }

    /**
     * Removes only the first tag whose name equals the given one and does not notify the change
     * listener; a null name matches nothing.
     */
    public void removeTagByName(String name) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TagItemView) {
                TagItemView tagView = (TagItemView) child;
                if (tagView.getTagEntity().tagName != null && tagView.getTagEntity().tagName.equals(name)) {
                    removeView(child);
                    updateInputVisibility();
                    break;
                }
            }
        }
    }

    public boolean isTagLimitReached() {
        // The count includes the field, so five tags plus the field give 6, which exceeds 5 and
        // reaches the limit.
        return getChildCount() > 5;
    }

    public void addTag(TagEntity label) {
        if (!isTagLimitReached()) {
            // A tag with the same name is removed first, so re-adding a name moves it next to the
            // field instead of duplicating it.
            removeTagByName(label.tagName);
            TagItemView tagView = new TagItemView(context, label);
            tagView.setStatus(1);
            tagView.setOnClickListener(tagClickListener);
            addView(tagView, getChildCount() - 1);
            updateInputVisibility();
            if (changeListener != null)
                changeListener.onTagAdded(label);
        }
    }

    public boolean hasSelectedTag() {
        // The parent check is needed because the selected tag can be removed by a click, backspace
        // or removeTagByName while this field still points to it.
        return selectedTagView != null && selectedTagView.getParent() == this;
    }

    public void removeSelectedTag() {
        if (selectedTagView != null) {
            removeView(selectedTagView);
            selectedTagView = null;
            updateInputVisibility();
        }
    }

    public void clearInput() {
        inputField.setText("");
    }

    /**
     * 功能：取消所有tag的选中状态
     */
    public void deselectAllTags() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TagItemView) {
                ((TagItemView) child).setStatus(1);
            }
        }
    }

    public String getEditText() {
        return inputField.getText().toString();
    }

    public List<TagEntity> getSelectedLabelList() {
        // Pending text goes to the edit listener before tags are gathered, so a tag the listener
        // adds during that call is included; tags return in child order, the selected tag first.
        if (editListener != null && !TextUtils.isEmpty(inputField.getText().toString())) {
            editListener.onInputConfirmed(inputField.getText().toString());
        }
        List<TagEntity> result = new ArrayList<TagEntity>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TagItemView) {
                result.add(((TagItemView) child).getTagEntity());
            }
        }
        return result;
    }

    public void setChangeListener(TagChangeListener listener) {
        this.changeListener = listener;
    }

    public void setEditListener(LabelInputListener listener) {
        editListener = listener;
        inputField.setEditListener(listener);
    }
}
