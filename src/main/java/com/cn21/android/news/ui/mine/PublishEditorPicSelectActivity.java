/*
 * Lets the user pick up to nine images from a four-column grid of locally scanned pictures and
 * hands the chosen ones back to the caller. LocalImageScanner fills picList asynchronously.
 * Selections live in two structures that must stay in step: selectedIndexes holds the picked grid
 * positions as strings in pick order, and selectOrder maps each picked position to its 1-based
 * badge number. The detail pager can replace the whole selection through onActivityResult.
 * Confirming either uploads the chosen paths and returns the uploaded file list, or returns the
 * local paths directly; both success paths use result code 100 with the extra select_pic_list.
 */
package com.cn21.android.news.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.PublishPicAdapter;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.manage.common.LocalImageScanner;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.DebugLog;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.decoration.MarginItemDecoration;

import java.util.ArrayList;

public class PublishEditorPicSelectActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout rootLayout;

    private ToolBarView toolBar;

    private RecyclerView recyclerView;

    private GridLayoutManager layoutManager;

    private PublishPicAdapter picAdapter;

    private TextView completeTv;

    /**
     * Maps grid position to badge number. For every picked position the number equals its index in
     * selectedIndexes plus one, and removeSelectionAt relies on that rule.
     */
    private SparseArray<Integer> selectOrder;

    /**
     * Scanned local image paths. This stays null until the scan callback runs, and every grid
     * position indexes into it.
     */
    private ArrayList<String> picList;

    /**
     * Picked grid positions as decimal strings in pick order. The adapter shares it, and it is
     * sent to the detail page.
     */
    private ArrayList<String> selectedIndexes;

    private LocalImageScanner picLoader;

    /**
     * When true, confirming uploads the chosen images through picLoader before returning. It
     * defaults to true when the launch intent lacks the extra.
     */
    private boolean doUpload;


    /**
     * 将当前activity以PublishEditorPicSelectActivity的形式启动
     *
     * @param context 当前context
     */
    public static void launch(Context context){
        // From an Activity the page is started for result with request code 100, so the chosen
        // paths can come back to the caller.
        Intent intent = new Intent(context, PublishEditorPicSelectActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 100);
            ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } else {
            // A plain Context cannot receive a result, so the page is only started, and Android
            // requires this flag outside an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 将当前activity以PublishEditorPicSelectActivity的形式启动
     *
     * @param context 当前context
     * @param upload 是否上传所选图片
     */
    public static void launchWithUpload(Context context, boolean upload){
        Intent intent = new Intent(context, PublishEditorPicSelectActivity.class);
        // onCreate reads this flag. Plain launch omits it, so that path uploads by default.
        intent.putExtra("doUpload", upload);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 100);
            ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_editor_pic_select);
        doUpload = getIntent().getBooleanExtra("doUpload", true);
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        initData();
        initRecyclerViewAndTitle();
    }

    private void initData(){
        picLoader = new LocalImageScanner(this);
        // Once scanning finishes, the callback stores the list and rebinds the whole grid.
        picLoader.scanLocalImages(new LocalImageScanner.ScanCallback() {
            @Override
            public void onScanned(ArrayList<String> localImages) {
                picList = localImages;
                picAdapter.setPaths(localImages);
                picAdapter.notifyDataSetChanged();
            }
        });

        // The adapter later receives selectedIndexes and selectOrder by reference, so in-place
        // edits show on the next notifyDataSetChanged.
        picAdapter = new PublishPicAdapter(this);
        selectedIndexes = new ArrayList<>();
        selectOrder = new SparseArray<>();
    }

    /**
     * 初始化标题栏、RecyclerView及完成按钮
     */
    private void initRecyclerViewAndTitle() {
        rootLayout = (RelativeLayout) findViewById(R.id.publish_editor_pic_root);
        initToolBar();
        initRecyclerView();
        completeTv = (TextView) findViewById(R.id.publish_editor_pic_select_num_tv);
        completeTv.setOnClickListener(this);
    }

    /**
     * 初始化header
     */
    private void initToolBar(){
        toolBar = (ToolBarView) findViewById(R.id.publish_editor_pic_select_header);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt("");
        // The right text is set up as the clear-selection action and then hidden.
        // updateCompleteText shows it only while something is picked.
        toolBar.setRightTxtVisibility(View.VISIBLE);
        toolBar.setRightTxt(getString(R.string.common_cancel));
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setRightTxtColor(getResources().getColor(R.color.black));
        toolBar.setLeftIvResource(R.mipmap.icon_back);
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                // The back arrow closes the page without setting a result.
                finishWithResult(false);
            }

            @Override
            public void onRightIconClick() {

            }

            @Override
            public void onRightTextClick() {
                clearSelection();
            }
        });
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.publish_editor_pic_select_rv);
        // Four columns, with 2dp margins on every side of each cell.
        layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new MarginItemDecoration(AppUtils.dpToPx(this, 2.0F), AppUtils.dpToPx(this, 2.0F), AppUtils.dpToPx(this, 2.0F), AppUtils.dpToPx(this, 2.0F)));
        recyclerView.setAdapter(picAdapter);
        picAdapter.setListener(new PublishPicAdapter.PicActionListener() {
            @Override
            public void onImageClick(int position, View view) {
                DebugLog.info("PublishEditorSelect", "position: "+position);
                // Opens the pager at the tapped image with the full path list and the current
                // selection. Its edited selection comes back through onActivityResult with code
                // 200.
                PublishEditorSelectPicDetailActivity.launch(PublishEditorPicSelectActivity.this, picList, selectedIndexes, position);
            }

            @Override
            public void onCheckClick(int position, ImageView disableCheck, TextView checkNum) {
                toggleSelection(position, disableCheck, checkNum);
                // Caps the selection at nine: at nine picks the adapter blocks further picks, and
                // dropping below nine re-enables them. The full rebind then redraws every badge
                // after renumbering.
                if (selectedIndexes.size() >= 9){
                    picAdapter.setSelectable(false);
                } else {
                    picAdapter.setSelectable(true);
                }
                picAdapter.notifyDataSetChanged();
            }
        });
        picAdapter.setSelectedPaths(selectedIndexes);
        picAdapter.setSelectIndexes(selectOrder);
    }

    /**
     * 选择或取消选择，这里需要重新计算selectOrder 的下标和 checkNum
     * 的对应关系
     */
    private void toggleSelection(int position, ImageView disableView, TextView enableView){
        // When unpicking, later badges shift down first while the list is still intact; then the
        // position leaves both structures.
        if (selectedIndexes.contains(String.valueOf(position))){
            disableView.setVisibility(View.VISIBLE);
            enableView.setVisibility(View.GONE);
            // The argument is the badge number of the position being unpicked.
            removeSelectionAt(selectOrder.get(position));
            selectedIndexes.remove(String.valueOf(position));
            selectOrder.remove(position);
        } else {
            // Picking appends, so the new badge number is the list size after the add; for
            // example, the third pick gets 3.
            selectedIndexes.add(String.valueOf(position));
            int checkSize = selectedIndexes.size();
            disableView.setVisibility(View.GONE);
            enableView.setVisibility(View.VISIBLE);
            enableView.setText(String.valueOf(checkSize));
            selectOrder.put(position, checkSize);
        }
        updateCompleteText();
    }

    /**
     * 取消选中时，更新selectOrder与checkNum的对应关系
     */
    private void removeSelectionAt(int unCheckPosition) {
        //已选的数目
        int checkSize = selectedIndexes.size();
        DebugLog.info("PublishEditorPicSelect", "unCheckPosition: "+unCheckPosition+" checkSize: "+checkSize);
        // Walks the list as it was before removal. Example: picks ["5","2","8"] with badges 5→1,
        // 2→2, 8→3. Unchecking 2 passes 2, so i=1 drops key 2 and i=2 rewrites 8→2, leaving 5→1
        // and 8→2.
        for (int i = 0; i < checkSize; i++) {
            //删除被取消选中的项及checkNum
            if (i == unCheckPosition -1) {
                selectOrder.remove(Integer.valueOf(selectedIndexes.get(i)));
            }
            //重新构建selectOrder与checkNum的对应关系
            else if (i > unCheckPosition - 1) {
                selectOrder.put(Integer.valueOf(selectedIndexes.get(i)), i);
            }
        }
    }

    /**
     * 设置已选中的图片
     * @param selectPics 被选中的图片下标列表
     */
    private void setSelectedPics(ArrayList<String> selectPics){
        DebugLog.info("PublishEditorPicSelect", "updateSelectPic");
        // Adopts the list returned by the detail page and passes it to the adapter again, since
        // the adapter still holds the old reference.
        selectedIndexes = selectPics;
        picAdapter.setSelectedPaths(selectedIndexes);
        selectOrder.clear();
        int checkSize = selectedIndexes.size();
        for (int i = 0; i < checkSize; i++) {
            // Badges are rebuilt from list order, so a pick made on the detail page gets the next
            // number.
            selectOrder.put(Integer.valueOf(selectedIndexes.get(i)), i + 1);
        }
        updateCompleteText();
        // Applies the same nine-item cap as grid taps.
        picAdapter.setSelectable(checkSize < 9);
        picAdapter.notifyDataSetChanged();
    }

    /**
     * 根据选中的图片数量更新完成按钮
     */
    private void updateCompleteText(){
        int pickSize = selectedIndexes.size();
        // With nothing picked, the button shows the plain complete text and the clear action is
        // hidden; otherwise the button shows the count.
        if (pickSize == 0){
            toolBar.setRightTxtVisibility(View.GONE);
            completeTv.setText(getString(R.string.common_complete));
        } else {
            toolBar.setRightTxtVisibility(View.VISIBLE);
            completeTv.setText(getString(R.string.publish_editor_pic_select_num, String.valueOf(pickSize)));
        }
    }

    /**
     * 清除选择
     */
    private void clearSelection(){
        // Clears in place, so the adapter's shared references also see the empty selection.
        selectOrder.clear();
        selectedIndexes.clear();
        picAdapter.setSelectable(true);
        picAdapter.notifyDataSetChanged();
        updateCompleteText();
    }

    /**
     * 关闭页面，isSuccess为true时将所选图片列表返回
     */
    private void finishWithResult(boolean isSuccess){
        if (isSuccess) {
            ArrayList<String> finalPicList = new ArrayList<>();
            int selectedSize = selectedIndexes.size();
            int totalSize = picList.size();
            // Confirming with nothing picked does nothing and leaves the page open.
            if (selectedSize > 0){
                for (int i = 0; i < selectedSize; i ++){
                    int index = Integer.parseInt(selectedIndexes.get(i));
                    // Indexes past the end of the scanned list are skipped rather than read.
                    if (index < totalSize){
                        finalPicList.add(picList.get(index));
                    }
                }
                if (doUpload) {
                    // In upload mode, the result is set only when the upload completes.
                    uploadPics(finalPicList);
                } else {
                    Intent returnIntent = new Intent();
                    returnIntent.putStringArrayListExtra("select_pic_list", finalPicList);
                    //将已选图片返回
                    setResult(100, returnIntent);
                    finishActivity();
                }
            }
        } else {
            finishActivity();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.publish_editor_pic_select_num_tv:
                ArrayList<String> finalPicList = new ArrayList<>();
                int selectedSize = selectedIndexes.size();
                // Treats a list not yet scanned as size zero, so every picked index is skipped.
                int totalSize = picList == null ? 0 : picList.size();
                if (selectedSize > 0) {
                    for (int i = 0; i < selectedSize; i++) {
                        int index = Integer.parseInt(selectedIndexes.get(i));
                        if (index < totalSize) {
                            finalPicList.add(picList.get(index));
                        }
                    }
                    if (doUpload) {
                        uploadPics(finalPicList);
                    } else {
                        Intent returnIntent = new Intent();
                        returnIntent.putStringArrayListExtra("select_pic_list", finalPicList);
                        //将已选图片返回
                        setResult(100, returnIntent);
                        finishActivity();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.info("PublishEditorPicSelect", "onActivityResult");
        // 200 is the code the detail page sets when its count button is tapped. The list it
        // returns replaces the current selection.
        if (resultCode == 200){
            DebugLog.info("PublishEditorPicSelect", "PublishEditorSelectPicDetailActivity.RESULT_DATA_CODE");
            if (data != null){
                ArrayList<String> pickList = data.getStringArrayListExtra("select_pic_list");
                setSelectedPics(pickList);
            }
        }
    }

    private void uploadPics(ArrayList<String> picList){
        picLoader.uploadImages(picList, new LocalImageScanner.UploadListener() {
            @Override
            public void onUploadFailed() {
                dismissLoadingProgress();
            }

            @Override
            public void onUploadStart(int pos) {
               // Progress shows when the scanner reports an upload starting and is dismissed on
               // failure or completion. After a failure the page stays open.
               showLoadingProgress();
            }

            @Override
            public void onUploadComplete(ArrayList<String> fileList) {
                dismissLoadingProgress();
                Intent returnIntent = new Intent();
                // Returns the list the scanner reports after upload instead of the local paths.
                returnIntent.putStringArrayListExtra("select_pic_list", fileList);
                //将已选图片返回
                setResult(100, returnIntent);
                finishActivity();
            }
        });
    }
}
