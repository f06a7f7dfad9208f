/*
 * A toolbar that inflates toolbar_layout into itself and drives its children: a left icon, a
 * center title, right text, a right icon, a save button and a progress bar. Setters change those
 * children directly, and the getters hand them out for changes the setters don't cover. Taps on
 * the four clickable children all come to onClick, which maps each id to one ToolBarSaveListener
 * method.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;

public class ToolBarSaveView extends Toolbar implements View.OnClickListener {

    //视图内部控制
    private Context context;
    /**
     * May be null or set late; onClick checks it on every tap.
     */
    private ToolBarSaveListener clickListener;

    //Views
    private Toolbar toolbar;
    private ImageView leftIv;
    private TextView saveTv;
    private CircularImage userHead;
    private TextView centerTitleTv;
    private TextView rightTv;
    private ImageView rightIv;
    private RelativeLayout centerLayout;
    private ProgressBar progressBar;

    public ToolBarSaveView(Context context) {
        this(context, null);
    }

    public ToolBarSaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflate(context, R.layout.toolbar_layout, this);
        // The layout carries its own inner Toolbar; setLeftPadding and setToolbarHeight act on it
        // rather than on this view, and its title is set empty.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        leftIv = (ImageView) findViewById(R.id.left_iv);
        userHead = (CircularImage) findViewById(R.id.user_head);
        centerTitleTv = (TextView) findViewById(R.id.center_title);
        rightTv = (TextView) findViewById(R.id.right_tv);
        saveTv = (TextView) findViewById(R.id.save_tv);
        rightIv = (ImageView) findViewById(R.id.right_iv);
        centerLayout = (RelativeLayout) findViewById(R.id.center_layout);


        // All four click targets share this view as listener, so onClick must tell them apart by
        // id.
        rightTv.setOnClickListener(this);
        rightIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        leftIv.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.sub_progress_bar);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE, as do the other visibility setters.
     */
    public void setHeaderSaveVisibility(int visibility){
        saveTv.setVisibility(visibility);
    }
    
    //left
    public void setLeftIvResource(int resource) {
        leftIv.setImageResource(resource);
    }

    public void setLeftIvBg(int resource) {
        leftIv.setBackgroundResource(resource);
    }

    public void setLeftIvVisibility(int visibility) {
        leftIv.setVisibility(visibility);
    }

    public void setLeftPadding(int padding) {
        // Sets top, right and bottom padding to 0, replacing any padding the inner toolbar had.
        toolbar.setPadding(padding, 0, 0, 0);
    }

    //center
    public void setCenterTitleSize(int size) {
        // The int is taken as scaled pixels, so 18 means 18sp.
        centerTitleTv.setTextSize(size);
    }

    public void setCenterTitleColor(int color) {
        centerTitleTv.setTextColor(color);
    }

    /**
     * Height is in pixels; the changed params are set back so the inner toolbar is laid out again.
     */
    public void setToolbarHeight(int height) {
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height = height;
        toolbar.setLayoutParams(params);
    }

    public void setCenterTitleTxt(String title) {
        centerTitleTv.setText(title);
    }

    //right
    public void setRightTxt(String title) {
        rightTv.setText(title);
    }

    public void setRightTxtColor(int color) {
        rightTv.setTextColor(color);
    }

    /**
     * Same effect as setCenterTitleColor.
     */
    public void setCenterTxtColor(int color) {
        centerTitleTv.setTextColor(color);
    }

    public void setRightTxtVisibility(int visibility) {
        rightTv.setVisibility(visibility);
    }

    /**
     * Passing false stops taps on the right text from reaching onClick, even though a listener was
     * set in the constructor.
     */
    public void setRightTxtClickable(boolean isClickable) {
        rightTv.setClickable(isClickable);
    }

    public void setRightIvVisibility(int visibility) {
        rightIv.setVisibility(visibility);
    }

    public void setRightIvResource(int resource) {
        rightIv.setImageResource(resource);
    }

    public void setRightProgressBarVisibility(int visibility){
        progressBar.setVisibility(visibility);
    }

    //interface
    public void setClickListener(ToolBarSaveListener listener) {
        clickListener = listener;
    }

    public interface ToolBarSaveListener {
        void onLeftClick();

        void onRightTextClick();

        void onRightIconClick();

        void onSaveClick();
    }

    public TextView getSaveTv() {
        return saveTv;
    }

    /**
     * Returned as a View, so callers need a cast for ImageView methods.
     */
    public View getRightIv() {
        return rightIv;
    }

    public TextView getRightTv() {
        return rightTv;
    }

    public ImageView getLeftIv() {
        return leftIv;
    }

    public TextView getCenterTv() {
        return centerTitleTv;
    }

    @Override
    public void onClick(View view) {
        // Ids other than these four are ignored, and each case does nothing when no listener is
        // set.
        switch (view.getId()) {
            case R.id.left_iv:
                if (clickListener != null)
                    clickListener.onLeftClick();
                break;

            case R.id.right_tv:
                if (clickListener != null)
                    clickListener.onRightTextClick();
                break;

            case R.id.save_tv:
                if (clickListener != null)
                    clickListener.onSaveClick();
                break;

            case R.id.right_iv:
                if (clickListener != null)
                    clickListener.onRightIconClick();
                break;
        }
    }
}
