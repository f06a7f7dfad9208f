/*
 * Shows a full-screen pager over the same image paths as the grid, so the user can check or
 * uncheck the visible image and return the edited selection. The caller passes pic_list,
 * select_pic_list and cur_position. selectedPics holds pager positions as strings and is edited in
 * place; the toolbar check icon and the count button are updated on each toggle and page change.
 * Only the count button returns the list, with result code 200; back and the back arrow finish
 * without a result.
 */
package com.cn21.android.news.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.PublishPicPagerAdapter;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.view.ToolBarView;

import java.util.ArrayList;

public class PublishEditorSelectPicDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener{

    private ViewPager viewPager;
    private PublishPicPagerAdapter picAdapter;

    private ToolBarView toolBar;
    private TextView numTv;

    private ArrayList<String> picList, selectedPics;
    private int curPosition;

    /**
     * 将当前activity以PublishEditorSelectPicDetailActivity的形式启动
     *
     * @param context 当前context
     */
    public static void launch(Context context, ArrayList<String> picList, ArrayList<String> selectPics, int curPosition){
        // Extras are added only in the Activity branch, which is the only one that can get a
        // result back through request code 201.
        try {
            Intent intent = new Intent(context, PublishEditorSelectPicDetailActivity.class);
            if (context instanceof Activity) {
                intent.putExtra("pic_list", picList);
                intent.putExtra("select_pic_list", selectPics);
                intent.putExtra("cur_position", curPosition);
                ((Activity) context).startActivityForResult(intent, 201);
                ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_editor_pic_detail);
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // initData must run first, because the toolbar, pager and count button all read
        // selectedPics.
        initData();
        initBottomBar();
    }

    /**
     * 初始化标题栏、ViewPager及完成按钮
     */
    private void initBottomBar(){
        // The toolbar comes before the pager because initViewPager sets the check icon on it.
        // numTv must be found before updateCountText reads it.
        initToolBar();
        initViewPager();
        numTv = (TextView) findViewById(R.id.publish_editor_pic_detail_num_tv);
        numTv.setOnClickListener(this);
        updateCountText();
    }

    /**
     * 初始化数据
     */
    private void initData(){
        // Grid and pager share this list, so a pager position is the same index the grid uses.
        picList = getIntent().getStringArrayListExtra("pic_list");
        selectedPics = getIntent().getStringArrayListExtra("select_pic_list");
        curPosition = getIntent().getIntExtra("cur_position", 0);
        picAdapter = new PublishPicPagerAdapter(this);
        picAdapter.setPicPaths(picList);
    }

    /**
     * 初始化viewPager
     */
    private void initViewPager(){
        viewPager = (ViewPager) findViewById(R.id.publish_editor_pic_detail_vp);
        viewPager.setAdapter(picAdapter);
        viewPager.addOnPageChangeListener(this);
        // Opens on the tapped image without animation, then sets the check icon for that image
        // directly.
        viewPager.setCurrentItem(curPosition, false);
        viewPager.setPageMargin(AppUtils.dpToPx(this, 10.0F));
        updateCheckIcon(curPosition);
    }

    /**
     * 初始化header
     */
    private void initToolBar(){
        toolBar = (ToolBarView) findViewById(R.id.publish_editor_pic_detail_header);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt("");
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setRightIvVisibility(View.VISIBLE);
        toolBar.setLeftIvResource(R.mipmap.icon_back);
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                finishWithResult(false);
            }

            @Override
            public void onRightIconClick() {
                // Toggles whichever page onPageSelected last recorded.
                toggleCheck(curPosition);
            }

            @Override
            public void onRightTextClick() {

            }
        });
    }

    /**
     * 选择或取消选择当前图片
     */
    private void toggleCheck(int index){
        // A new check is appended to the end, so the grid gives it the next badge number when the
        // list comes back.
        if (selectedPics.contains(String.valueOf(index))){
            selectedPics.remove(String.valueOf(index));
            toolBar.setRightIvResource(R.mipmap.item_publish_editor_pic_check_box);
        } else {
            selectedPics.add(String.valueOf(index));
            toolBar.setRightIvResource(R.mipmap.item_publish_editor_pic_check_box_checked);
        }
        updateCountText();
    }

    /**
     * 根据选中的图片数量更新完成按钮
     */
    private void updateCountText(){
        int pickSize = selectedPics.size();
        if (pickSize == 0){
            numTv.setText(getString(R.string.common_complete));
        } else {
            numTv.setText(getString(R.string.publish_editor_pic_select_num, String.valueOf(pickSize)));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.publish_editor_pic_detail_num_tv:
                finishWithResult(true);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps curPosition current so the check icon toggles the visible page.
        curPosition = position;
        updateCheckIcon(curPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    private void updateCheckIcon(int position){
        if (selectedPics.contains(String.valueOf(position))){
            toolBar.setRightIvResource(R.mipmap.item_publish_editor_pic_check_box_checked);
        } else {
            toolBar.setRightIvResource(R.mipmap.item_publish_editor_pic_check_box);
        }
    }

    private void finishWithResult(boolean isSuccess){
        if (isSuccess) {
            Intent returnIntent = new Intent();
            returnIntent.putStringArrayListExtra("select_pic_list", selectedPics);
            // The grid looks for 200 and rebuilds its badges from this list's order.
            setResult(200, returnIntent);
        }
        finishActivity();
    }
}
