/*
 * Shows a three-page image walkthrough, then stores that the app has been used and opens
 * MainActivity. onCreate builds one ImageView per entry of guideImageIds through loadGuideImages,
 * gives that list to an ImagePagerAdapter and attaches GuidePageChangeListener. The listener moves
 * the highlighted indicator dot and shows the start button while the last page is selected. The
 * dots and the button are fields because the listener, an inner class, updates them after onCreate
 * has returned. Tapping the start button clears the first-use flag and replaces this screen with
 * MainActivity.
 */
package com.cn21.android.news.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.MainActivity;
import com.cn21.android.news.adapter.ImagePagerAdapter;
import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.utils.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends PayBaseActivity {

    /**
     * Page order follows this array, and loadGuideImages creates one page per entry, so its length
     * sets the page count: here 3 pages, indexes 0 to 2.
     */
    private final int[] guideImageIds = new int[]{
            R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3
    };
    /**
     * Filled by loadGuideImages and then handed to the adapter, so it must be built before
     * setImages is called.
     */
    private List<ImageView> guideViews;
    private ViewPager pager;
    private ImageView startButton;
    private ImageView firstDot;
    private ImageView secondDot;
    private ImageView thirdDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        pager = (ViewPager) findViewById(R.id.guide_animation_viewpager);
        firstDot = (ImageView) findViewById(R.id.guide_dots1);
        secondDot = (ImageView) findViewById(R.id.guide_dots2);
        thirdDot = (ImageView) findViewById(R.id.guide_dots3);
        // Must run before setImages below, because it creates the list that the adapter receives.
        loadGuideImages();
        ImagePagerAdapter pageAdapter = new ImagePagerAdapter();
        pageAdapter.setImages(guideViews);
        pager.setAdapter(pageAdapter);
        pager.addOnPageChangeListener(new GuidePageChangeListener());
        // A limit of 3 keeps up to three pages on each side of the current one alive, so with
        // three pages none is destroyed while swiping.
        pager.setOffscreenPageLimit(3);
        pager.setCurrentItem(0);
        startButton = (ImageView) findViewById(R.id.guide_start_iv);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before navigating, so it is already stored when this activity
                // is finished just below.
                UserInfoUtil.saveIsFirstUse(false);
                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                GuideActivity.this.startActivity(intent);
                // finish drops the guide from the back stack, so Back from MainActivity does not
                // return here. overridePendingTransition is called after startActivity and finish
                // so the slide animation applies to this switch.
                GuideActivity.this.finish();
                GuideActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        });
    }

    private void loadGuideImages() {
        guideViews = new ArrayList<>();
        for (int i = 0; i < guideImageIds.length; i++) {
            ImageView imgView = new ImageView(this);
            ImageLoader.getInstance().displayImage(
                    "drawable://" + guideImageIds[i], imgView);
            imgView.setAdjustViewBounds(true);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            guideViews.add(imgView);
        }
    }

    /**
     * Keeps the dots and the start button in step with the pager. Only selection changes are acted
     * on, and the scroll callbacks are left empty.
     */
    public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            // Each case sets all three dots explicitly instead of relying on the previous state,
            // because a swipe can come from either neighbour. For example, moving from page 2 back
            // to page 1 puts guide_dot_now on the second dot and sets the start button to GONE
            // again.
            switch (index) {
                case 0:
                    firstDot.setVisibility(View.VISIBLE);
                    secondDot.setVisibility(View.VISIBLE);
                    thirdDot.setVisibility(View.VISIBLE);
                    firstDot.setImageResource(R.mipmap.guide_dot_now);
                    secondDot.setImageResource(R.mipmap.guide_dot);
                    thirdDot.setImageResource(R.mipmap.guide_dot);
                    startButton.setVisibility(View.GONE);
                    break;
                case 1:
                    firstDot.setVisibility(View.VISIBLE);
                    secondDot.setVisibility(View.VISIBLE);
                    thirdDot.setVisibility(View.VISIBLE);
                    firstDot.setImageResource(R.mipmap.guide_dot);
                    secondDot.setImageResource(R.mipmap.guide_dot_now);
                    thirdDot.setImageResource(R.mipmap.guide_dot);
                    startButton.setVisibility(View.GONE);
                    break;
                case 2:
                    firstDot.setVisibility(View.VISIBLE);
                    secondDot.setVisibility(View.VISIBLE);
                    thirdDot.setVisibility(View.VISIBLE);
                    firstDot.setImageResource(R.mipmap.guide_dot);
                    secondDot.setImageResource(R.mipmap.guide_dot);
                    thirdDot.setImageResource(R.mipmap.guide_dot_now);
                    startButton.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    firstDot.setVisibility(View.GONE);
                    secondDot.setVisibility(View.GONE);
                    thirdDot.setVisibility(View.GONE);
                    startButton.setVisibility(View.GONE);
                    break;
                case 4:
                    pager.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    break;
            }
        }
    }
}
