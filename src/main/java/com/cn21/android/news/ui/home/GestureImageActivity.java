/*
 * Full-screen viewer that pages through a list of article pictures. launch and launchFrom put the
 * list, the start position and, for launchFrom, a source code into the intent. onCreate reads
 * them, attaches a GestureImageAdapter, jumps to the start position and keeps a "page n of total"
 * label in step with the selected page. Closing uses a scale-and-fade exit animation.
 */
package com.cn21.android.news.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.GestureImageAdapter;
import com.cn21.android.news.base.SimpleBaseActivity;
import com.cn21.android.news.model.ArticlePicEntity;
import com.cn21.android.news.utils.ActivityNavigator;

import java.util.ArrayList;

/**
 * @Description 图片浏览页面
 */
public class GestureImageActivity extends SimpleBaseActivity implements ViewPager.OnPageChangeListener {
    private static String simpleName = GestureImageActivity.class.getSimpleName();

    private TextView pageNumberView;
    private ViewPager pager;
    private ArrayList<ArticlePicEntity> pictures;
    private int startPosition;
    private int fromSource; //记录来源

    public static void launch(Context context, ArrayList<ArticlePicEntity> data, int position) {
        Intent intent = new Intent(context, GestureImageActivity.class);
        intent.putParcelableArrayListExtra("entity_data", data);
        intent.putExtra("position", position);
        // The cast means callers must pass an Activity; any other Context fails here.
        ActivityNavigator.startActivityWithCustomAnim((Activity) context, intent, R.anim.scale_in, 0);
    }

    public static void launchFrom(Context context, ArrayList<ArticlePicEntity> data, int position, int from) {
        Intent intent = new Intent(context, GestureImageActivity.class);
        intent.putParcelableArrayListExtra("entity_data", data);
        intent.putExtra("position", position);
        // The source code is forwarded to the adapter; it reads as 0 when the page was opened via
        // launch.
        intent.putExtra("from", from);
        ActivityNavigator.startActivityWithCustomAnim((Activity) context, intent, R.anim.scale_in, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_image);

        readArguments();
        initViews();
    }

    private void initViews() {
        pager = (ViewPager) findViewById(R.id.paintings_view_pager);
        pageNumberView = (TextView) findViewById(R.id.current_page_tv);

        // Without a picture list the pager gets no adapter and the label is left unset.
        if (pictures != null) {
            // The label starts at page 1. The listener is added before setCurrentItem so that
            // moving to a later start position fires onPageSelected and corrects it.
            pageNumberView.setText(getString(R.string.page_number, 1, pictures.size()));
            GestureImageAdapter adapter = new GestureImageAdapter(this, pager, pictures, fromSource);
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(this);
            pager.setCurrentItem(startPosition);
        }
    }

    private void readArguments() {
        startPosition = getIntent().getIntExtra("position", 0);
        fromSource = getIntent().getIntExtra("from", 0);
        pictures = getIntent().getParcelableArrayListExtra("entity_data");
    }

    private void closePage() {
        finish();
        overridePendingTransition(0, R.anim.scale_alpha_out);
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (pictures != null) {
            // position is zero-based, so position 2 of 5 pictures shows page 3 of 5.
            pageNumberView.setText(getString(R.string.page_number, position + 1, pictures.size()));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
