/*
 * Shows the page after a report: a toolbar, a text whose tail is coloured and which opens siteUrl
 * in an external viewer, a close text, and an image sized to a fixed aspect ratio. The toolbar's
 * left icon, the back key and the close text all leave through finishWithAnimation, which calls
 * goBack.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.SpanUtil;
import com.cn21.android.news.utils.ViewUtil;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

/**
 * 举报成功的页面
 */
public class ComplainCallbackActivity extends BaseActivity implements View.OnClickListener {
    private ToolBarView toolBar;

    private TextView linkText;
    private TextView closeText;
    ImageView image;

    /**
     * Opened with ACTION_VIEW when the link text is tapped.
     */
    private String siteUrl = "http://portal.example";

    /**
     * Height-to-width ratio applied to the image once its width is known.
     */
    float imageRatio = 0.63f;

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.tb_toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.complain_guide_title));
        toolBar.setCenterTitleColor(getResources().getColor(R.color.black));
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setLeftIvResource(R.mipmap.icon_back);
        // The left icon gets a selector background only below API 21.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            toolBar.setLeftIvBg(R.drawable.article_detail_layout_selector);
        }
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                finishWithAnimation();
            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complain_callback);

        initToolBar();

        linkText = (TextView) findViewById(R.id.link_text);
        closeText = (TextView) findViewById(R.id.close_text);
        image = (ImageView) findViewById(R.id.complain_callback_image);

        String string = getString(R.string.complain_guide_step1);
        // Colours the text from index 4 to the end of the step string, leaving the first four
        // characters in the default colour.
        int startIndex = 4;
        int endIndex = string.length();
        CharSequence spannableString = SpanUtil.colorSpan(getResources().getColor(R.color.common_ff3),
                startIndex,
                endIndex,
                string);
        linkText.setText(spannableString);

        linkText.setOnClickListener(this);
        closeText.setOnClickListener(this);

        // 根据控件宽度重新设置它的高度
        ViewUtil.runAfterLayout(image, true, new Runnable() {
            @Override
            public void run() {
                int w = image.getWidth(); // 显示的宽度
                int h = (int) (w * imageRatio); // 按照图片宽高比, 计算控件的高
                ViewGroup.LayoutParams params = image.getLayoutParams();
                params.height = h;
                image.setLayoutParams(params);
            }
        });
    }

    public static void start(Context fromContext) {
        Intent intent = new Intent(fromContext, ComplainCallbackActivity.class);
        // From an activity, the page opens with a slide-in transition. From any other context
        // FLAG_ACTIVITY_NEW_TASK is added, which Android requires when an activity is started from
        // outside an activity.
        if (fromContext instanceof Activity) {
            fromContext.startActivity(intent);
            ((Activity) fromContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fromContext.startActivity(intent);
        }
    }

    final void finishWithAnimation() {
        goBack();
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }

    @Override
    public void onClick(View v) {
        // The link opens siteUrl in whatever app handles ACTION_VIEW for it, with a right-in
        // transition; the close text finishes this page.
        switch (v.getId()) {
            case R.id.link_text:
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse(siteUrl));
                startActivity(webIntent);
                overridePendingTransition(R.anim.push_right_in, R.anim.activity_notmove);
                break;
            case R.id.close_text:
                finishWithAnimation();
                break;
        }
    }
}
