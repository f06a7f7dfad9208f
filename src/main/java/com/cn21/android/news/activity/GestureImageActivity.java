/*
 * Full-screen picture viewer. launch packs a picture list, a start index and a source code into
 * the intent; onCreate reads them back and feeds them to a ViewPager through GestureImageAdapter.
 * A "current/total" counter follows page changes, and opening and closing use zoom animations.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.ArticlePicEntity;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.view.adapter.GestureImageAdapter;

import java.util.ArrayList;

public class GestureImageActivity extends BaseActivity3 implements ViewPager.OnPageChangeListener {

    private static String TAG = GestureImageActivity.class
            .getSimpleName();

    private ViewPager viewPager;
    private TextView pageText;
    private ArrayList<ArticlePicEntity> entities;
    private int position;
    private int from ;

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.gesture_viewpager);
        pageText = (TextView) findViewById(R.id.page_text);
        // Only source 4096 gets a starting counter; for other sources the text stays as the layout
        // set it until a page is selected.
        if (from == 4096) {
            pageText.setText("1" + "/" + entities.size());
        }
        GestureImageAdapter adapter = new GestureImageAdapter(this, viewPager, entities,from);
        viewPager.setAdapter(adapter);
        // The listener is added before setCurrentItem, so jumping to a later start position can
        // update the counter through onPageSelected.
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(position);
    }

    public static void launch(Context context, ArrayList<ArticlePicEntity> entities, int position, int from) {
        Intent intent = new Intent(context, GestureImageActivity.class);
        intent.putParcelableArrayListExtra("entity_data", entities);
        intent.putExtra("position", position);
        intent.putExtra("from", from);
        // The context is cast to Activity, so callers must pass an Activity; 0 leaves the outgoing
        // screen without an animation.
        ActivityUtils.startActivityWithAnim((Activity) context, intent, R.anim.zoom_in,
                0);
    }

    private void readIntent() {
        position = getIntent().getIntExtra("position", 0);
        from = getIntent().getIntExtra("from", 0);
        entities = getIntent().getParcelableArrayListExtra("entity_data");
    }


    private void closeWithAnimation() {
        // overridePendingTransition right after finish makes the close use zoom_out instead of the
        // default transition.
        finish();
        overridePendingTransition(0,
                R.anim.zoom_out);
    }

    @Override
    public void onBackPressed() {
        closeWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_image);
        readIntent();
        initViews();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position + 1 is added before the string concatenation, so the third of five pictures
        // (position 2) shows "3/5".
        pageText.setText(position + 1 + "/" + entities.size());
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
