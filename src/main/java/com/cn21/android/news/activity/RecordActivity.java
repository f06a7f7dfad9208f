/*
 * Hosts a two-tab screen whose pages are in a ViewPager, with tab labels above it and a back
 * button. Tapping a label and swiping both go through selectTab, which moves the pager, recolors
 * the labels and records currentTab. Because moving the pager fires onPageSelected, which calls
 * selectTab again, the currentTab check keeps that from repeating the work.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.LogUtils;

public class RecordActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private static final String TAG = RecordActivity.class.getSimpleName();

    private TextView tabOne;
    private TextView tabTwo;

    private ImageView backButton;
    private Toolbar toolbar;

    private ViewPager pager;
    private RecordPagerAdapter pagerAdapter;

    /**
     * Starts at -1 so that the first selectTab(0) in onCreate passes the check and applies tab 0's
     * colors.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        // Views and the pager adapter must be set up before selectTab, which uses pager, tabOne
        // and tabTwo.
        initViews();
        pagerAdapter = new RecordPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        // Keeps up to three pages on each side alive, so both tab pages stay created while the
        // user switches.
        pager.setOffscreenPageLimit(3);
        selectTab(0);
    }

    private void initViews() {
        toolbar = (Toolbar)findViewById(R.id.toolBar);
        toolbar.setTitle("");
        backButton = (ImageView) findViewById(R.id.back_image_view);
        tabOne = (TextView) findViewById(R.id.record_read_tab);
        tabTwo = (TextView) findViewById(R.id.record_deleted_tab);
        setSupportActionBar(toolbar);
        tabOne.setOnClickListener(this);
        backButton.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
    }

    private void selectTab(int tabIndex) {
        // Selecting the current tab again does nothing, and this also ends the call that comes
        // back through onPageSelected after setCurrentItem.
        if (currentTab != tabIndex) {
            currentTab = tabIndex;
            pager.setCurrentItem(tabIndex);
            updateTabColors(tabIndex);
        }
    }

    public static void start(Context launchFrom) {
        Intent intent = new Intent(launchFrom, RecordActivity.class);
        ActivityUtils.startActivity((Activity) launchFrom, intent);
    }

    /**
     * Tab 0 or 1 takes the pressed color and the other takes the default color; any other index
     * leaves both unchanged.
     */
    private void updateTabColors(int tabIndex) {
        switch (tabIndex) {
            case 0:
                tabOne.setTextColor(getResources().getColor(R.color.collect_tab_txt_pressed));
                tabTwo.setTextColor(getResources().getColor(R.color.default_text_color));
                break;
            case 1:
                tabOne.setTextColor(getResources().getColor(R.color.default_text_color));
                tabTwo.setTextColor(getResources().getColor(R.color.collect_tab_txt_pressed));
                break;
            default:
                // nop
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        // nop
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // nop
    }

    /**
     * Swiping calls selectTab, so currentTab and the tab colors follow the selected page.
     */
    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.log("MainActivity --------> onRestart() ");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.record_read_tab:
                selectTab(0);
                break;
            case R.id.record_deleted_tab:
                selectTab(1);
                break;
            // The back button closes the screen through finishWithTransition.
            case R.id.back_image_view:
                finishWithTransition();
            default:
                // nop
        }
    }
}
