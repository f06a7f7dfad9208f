/*
 * Shows two flows of tappable tags, recommended and selected, and toggles their selection,
 * reporting each add or remove to a TagChangeListener2. Every flow child is built as a TagItemView
 * whose status is 1 for selected and 0 for unselected, set at build time from whether its name
 * appears in the caller's selected list. Taps are checked against an optional LabelEditContainer
 * for the tag limit, and a tag with wordType 1 clears every other selection in the selected flow.
 * initViews must run before any show or status method, since they all use the flows it finds.
 */
package com.cn21.android.news.view.article;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.TagEntity;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.FlowLayout;

import java.util.List;

public class RecdLabelContainer extends LinearLayout{
    Context context;
    private FlowLayout recommendFlow;
    private FlowLayout selectedFlow;

    TagChangeListener2 changeListener;
    private TextView recommendTitle;
    private TextView selectedTitle;
    private TextView selectedLabel;

    LabelEditContainer editContainer;

    public RecdLabelContainer(Context context) {
        this(context, null);
    }

    public RecdLabelContainer(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        this.context=context;
    }

    /**
     * Matches by tagName rather than tagId, so two entities with the same name count as the same
     * tag; a null list, a null entity or an empty name yields false.
     */
    private boolean containsTag(List<TagEntity> tagEntityList, TagEntity _tagEntity){
        if(tagEntityList == null || _tagEntity == null) return false;
        for(TagEntity entity : tagEntityList){
            if(!TextUtils.isEmpty(_tagEntity.tagName) && _tagEntity.tagName.equals(entity.tagName)) return true;
        }
        return false;
    }

    /**
     * Clears only the selected flow; tags in the recommended flow keep their status.
     */
    final void resetSelectedStatus(){
        for(int i=0;i<selectedFlow.getChildCount();i++){
            TagItemView tagView=(TagItemView)selectedFlow.getChildAt(i);
            tagView.setStatus(0);
        }
    }

    // status 1 = selected, 0 = unselected
    private OnClickListener tagClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TagItemView tagView=(TagItemView)v;
            // Tapping a selected tag deselects it and is never blocked by the limit.
            if(tagView.getStatus() == 1){
                tagView.setStatus(0);
                if(changeListener != null) changeListener.onTagRemoved(tagView.getTagEntity()); //remove tags
            } else {
                //阻止点击
                TagEntity tagEntity=tagView.getTagEntity();
                if(tagEntity!=null && tagEntity.wordType==1){
                    // A wordType 1 tag is blocked at the limit only when hasSelectedTag returns
                    // false.
                    if(editContainer != null && editContainer.isTagLimitReached() && !editContainer.hasSelectedTag()){
                        ToastUtils.showToast(context, "最多可添加5个标签");
                        return;
                    }
                    // Sets every selected-flow tag to 0 before this one is marked, so within that
                    // flow this tag ends as the only selected one.
                    resetSelectedStatus();//话题只能选择一个
                }else{
                    if(editContainer != null && editContainer.isTagLimitReached()) {
                        ToastUtils.showToast(context, "最多可添加5个标签");
                        return; //work out when user can't add more labels
                    }
                }
                tagView.setStatus(1);
                if(changeListener != null) changeListener.onTagAdded(tagEntity); //add tags
            }
        }
    };

    /**
     * Alias for initViews.
     */
    public void initView() {
        initViews();
    }

    public void initViews(){
        recommendTitle=(TextView)findViewById(R.id.recommend_tags_title_tv);
        selectedTitle=(TextView)findViewById(R.id.selected_tags_title_tv);
        selectedLabel=(TextView)findViewById(R.id.recommend_tags_selected_label_tv);
        recommendFlow=(FlowLayout) findViewById(R.id.recommend_tags);
        selectedFlow=(FlowLayout)findViewById(R.id.mine_tags);
    }

    //set recommend tag status
    public void setRecommendTagStatus(TagEntity tagEntity, int status){
        // Matches by tagName and updates only the first match; tagEntity must not be null.
        for(int i=0;i<recommendFlow.getChildCount();i++){
            TagItemView tagView=(TagItemView)recommendFlow.getChildAt(i);
            if(!TextUtils.isEmpty(tagEntity.tagName) && tagEntity.tagName.equals(tagView.getTagEntity().tagName)) {
                tagView.setStatus(status);
                break;
            }
        }
    }

    public void showRecommendTags(List<TagEntity> recommendList, List<TagEntity> selectedList) {
        if (recommendList != null && recommendList.size() != 0) {
            recommendTitle.setVisibility(View.VISIBLE);
            recommendFlow.setVisibility(View.VISIBLE);
            // Each recommended tag starts selected if its name is in selectedList; a null or empty
            // recommendList hides the title and flow instead of adding views.
            int i = 0, size = recommendList.size();
            for (; i < size; i++) {
                TagEntity tagEntity = recommendList.get(i);
                TagItemView tagItemView = new TagItemView(context, tagEntity);
                if (containsTag(selectedList, tagEntity))
                    tagItemView.setStatus(1);
                else
                    tagItemView.setStatus(0);
                tagItemView.setOnClickListener(tagClickListener);
                recommendFlow.addView(tagItemView);
            }
        } else {
            recommendTitle.setVisibility(View.GONE);
            recommendFlow.setVisibility(View.GONE);
        }

    }

    //set seletced tag status
    public void setSelectedTagStatus(TagEntity tagEntity, int status){
        // Unlike the name match used elsewhere, this matches by tagId and updates the first child
        // with the same id.
        for(int i=0;i<selectedFlow.getChildCount();i++){
            TagItemView tagView=(TagItemView)selectedFlow.getChildAt(i);
            if(tagView.getTagId()==tagEntity.tagId) {
                tagView.setStatus(status);
                break;
            }
        }
    }

    /**
     * Builds the selected flow the same way showRecommendTags builds the recommended one, but also
     * toggles the extra selected label; the first list supplies the tags to show and the second
     * decides which start selected.
     */
    public void showSelectedTags(List<TagEntity> recommendTags, List<TagEntity> selectedList){
        if(recommendTags!=null && recommendTags.size() != 0){
            selectedTitle.setVisibility(View.VISIBLE);
            selectedLabel.setVisibility(View.VISIBLE);
            selectedFlow.setVisibility(View.VISIBLE);

            for(int i=0,size=recommendTags.size();i<size;i++){
                TagEntity tagEntity=recommendTags.get(i);
                TagItemView tagItemView=new TagItemView(context,tagEntity);
                if(containsTag(selectedList,tagEntity))tagItemView.setStatus(1);
                else tagItemView.setStatus(0);
                tagItemView.setOnClickListener(tagClickListener);
                selectedFlow.addView(tagItemView);
            }
        }else {
            selectedTitle.setVisibility(View.GONE);
            selectedLabel.setVisibility(View.GONE);
            selectedFlow.setVisibility(View.GONE);
        }
    }

    //set the change listener
    public void setChangeListener(TagChangeListener2 changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * if editContainer is null, the tag limit is not checked before a tag is selected
     * @param editContainer container holding the edited tags
     */
    public void setEditContainer(LabelEditContainer editContainer){
        this.editContainer=editContainer;
    }
}
