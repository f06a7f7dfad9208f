/*
 * Shows a guide screen opened after a successful complaint. A step text, partly recolored, opens
 * guideUrl in an external viewer, and a confirm button closes the page. onCreate sets up the
 * toolbar, the text styling and the click listeners, then sizes the guide image before it is first
 * drawn. The back key, the toolbar's left icon and the confirm button all go through closePage.
 */
package com.cn21.android.news.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.utils.AnimUtil;
import com.cn21.android.news.utils.SpanUtils;
import com.cn21.android.news.view.ToolBarView;

/**
 * 投诉成功后展示的指引页面
 */
public class ComplainCallbackActivity extends BaseActivity implements View.OnClickListener {
    private ToolBarView toolBar;
    private ImageView guideImage; //指引示意图片

    private TextView guideStepView; //指引跳转的文字链接
    private TextView ensureButton; //确认按钮

    /**
     * Target of the VIEW intent fired when the step text is tapped.
     */
    private String guideUrl = "http://guide.example"; //指引跳转地址
    /**
     * The image height is set to its width times this ratio.
     */
    private float imageRatio = 0.63f; //指引图片的高宽比

    public static void launch(final Context context) {
        Intent intent = new Intent(context, ComplainCallbackActivity.class);

        // Same pattern as other launchers: the slide transition is used from an Activity, and
        // FLAG_ACTIVITY_NEW_TASK is added from any other Context.
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.complain_callback_activity);
        initToolBar();

        guideStepView = (TextView) findViewById(R.id.complain_guide_step1_tv);
        ensureButton = (TextView) findViewById(R.id.complain_guide_ensure_btn);
        guideImage = (ImageView) findViewById(R.id.complain_guide_iv);

        String step1 = getString(R.string.complain_guide_step1);
        // Passes the color plus the range from index 4 to the end of step1 to SpanUtils.colorText.
        guideStepView.setText(SpanUtils.colorText(getResources().getColor(R.color.common_ff3), 4, step1.length(), step1));
        guideStepView.setOnClickListener(this);
        ensureButton.setOnClickListener(this);

        // The image width is known only after layout, so the height is set just before drawing;
        // for example, a width of 1000 px gives a height of 630.
        AnimUtil.runOnPreDraw(guideImage, true, new Runnable() {
            @Override
            public void run() {
                //根据图片宽度自适应高度
                int width = guideImage.getWidth();
                int height = (int) (width * imageRatio);

                ViewGroup.LayoutParams params = guideImage.getLayoutParams();
                params.height = height;
                guideImage.setLayoutParams(params);
            }
        });

    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        // The custom toolbar is installed as this activity's action bar before its title and
        // colors are set.
        setSupportActionBar(toolBar);

        toolBar.setCenterTitleTxt(getResources().getString(R.string.complain_guide_title));
        toolBar.setCenterTitleColor(getResources().getColor(R.color.black));
        toolBar.setRightTxtVisibility(View.GONE);

        if (Build.VERSION.SDK_INT < 21) {
            toolBar.setLeftIvBg(R.drawable.article_detail_layout_selector);
        }
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                closePage();
            }

            @Override
            public void onRightTextClick() {
            }

            @Override
            public void onRightIconClick() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    private void closePage() {
        finishActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complain_guide_step1_tv: {
                //跳转至指引界面
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(guideUrl));
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.activity_notmove);
                break;
            }

            case R.id.complain_guide_ensure_btn: {
                closePage();
                break;
            }
        }
    }
}
