/*
 * Fills the bottom strip of an article list item from an ArticleItem in one of two modes, topic or
 * group, and opens the matching article screen when the tag or group label is tapped. initViews
 * must run after the child views exist and before any bind call, since every bind and click path
 * uses the fields it sets. The bind methods store what the click handler needs: the TagEntity or
 * group id as view tags, and the group name in a field.
 */
package com.cn21.android.news.view.article;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.GroupArticleActivity;
import com.cn21.android.news.activity.TagArticleActivity;
import com.cn21.android.news.activity.TopicArticleActivity;
import com.cn21.android.news.model.ArticleItem;
import com.cn21.android.news.model.TagEntity;
import com.cn21.android.news.utils.DisplayUtils;

public class MainItemBottomView extends LinearLayout implements View.OnClickListener {

	private Context context;
	private TextView groupNameView;
	private TextView readNumView;
	private ImageView flagIcon;
	private TextView tagView;
	private TextView timeView;
	/**
	 * Set by bindGroupItem when the group label is shown and read by onClick; it holds the name
	 * from the last group bind that showed a label.
	 */
	private String groupName;

	public MainItemBottomView(Context context){
		this(context, null);
	}

	public MainItemBottomView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context=context;
	}

	public void initViews(){
		groupNameView = (TextView)findViewById(R.id.group_name_view);
		 groupNameView.setOnClickListener(this);
		readNumView = (TextView) findViewById(R.id.read_num_view);
		flagIcon = (ImageView)findViewById(R.id.flag_icon);
		tagView = (TextView)findViewById(R.id.tag_view);
		tagView.setOnClickListener(this);
		timeView = (TextView) findViewById(R.id.time_view);
	}

	public void bindTopicItem(ArticleItem articleItem, boolean isShowTime){
		bindTopicItem(articleItem,  isShowTime, false);
	}

	/**
	 * Topic mode always hides the group label, and the tag is shown only when the first entry of
	 * tagList is non-null, has a non-empty name and has wordType 1. A null item hides the tag and
	 * flag but leaves the time and read count views as they were.
	 */
	public void bindTopicItem(ArticleItem articleItem, boolean isShowTime,  boolean isShowReadNum){
		groupNameView.setVisibility(GONE);
		if(articleItem != null){
			if(articleItem.tagList != null && articleItem.tagList.size() > 0){
			    TagEntity tag=articleItem.tagList.get(0);
				if(tag != null && !TextUtils.isEmpty(tag.tagName) && tag.wordType==1){
					tagView.setText(articleItem.tagList.get(0).tagName);
					tagView.setVisibility(VISIBLE);
					// Stored so onClick can pick the article screen from the tag's wordType.
					tagView.setTag(tag);
				} else{
					tagView.setVisibility(GONE);
				}
			} else {
				tagView.setVisibility(GONE);
			}

            if(isShowTime){
               timeView.setVisibility(VISIBLE);
               timeView.setText(DisplayUtils.formatTime(articleItem.publishTime));
            } else{
               timeView.setVisibility(GONE);
            }

			if(isShowReadNum){
				readNumView.setVisibility(VISIBLE);
				readNumView.setText(context.getString(R.string.main_item_read_num, articleItem.readNum+""));
			} else {
				readNumView.setVisibility(GONE);
			}
			// Pinning wins over the choice mark: topFlag gives 2 (top icon), otherwise isChoice 1
			// gives 1 (choice icon) and any other value gives 0 (no icon).
			int flagType=-1;
			if(articleItem.topFlag){
			    flagType=2;
			}else{
				flagType = articleItem.isChoice==1 ? 1:0;
			}

			if (flagType == 0) {
				flagIcon.setVisibility(GONE);
			} else if (flagType == 1) {
				flagIcon.setVisibility(VISIBLE);
				flagIcon.setImageResource(R.mipmap.article_flag_choice);
			} else {
				flagIcon.setVisibility(VISIBLE);
				flagIcon.setImageResource(R.mipmap.article_flag_top);
			}

		} else {
			tagView.setVisibility(GONE);
			flagIcon.setVisibility(GONE);
		}
	}

	public void bindGroupItem(ArticleItem articleItem,  boolean isShowGroup){
		bindGroupItem(articleItem,  isShowGroup,  false);
	}

	/**
	 * Group mode always hides the tag label; the group name is shown only when isShowGroup is true
	 * and the name is non-empty, with groupId kept as the view's tag. A null item changes nothing
	 * else.
	 */
	public void bindGroupItem(ArticleItem articleItem,  boolean isShowGroup,  boolean isShowReadNum){
		tagView.setVisibility(GONE);

		if(articleItem != null){
			if(isShowGroup && !TextUtils.isEmpty(articleItem.groupName)){
				groupNameView.setText(articleItem.groupName);
				groupName = articleItem.groupName;
				groupNameView.setVisibility(VISIBLE);
				groupNameView.setTag(articleItem.groupId);
			} else {
				groupNameView.setVisibility(GONE);
			}

			if(isShowReadNum){
				readNumView.setVisibility(VISIBLE);
				readNumView.setText(context.getString(R.string.main_item_read_num, articleItem.readNum+""));
			} else {
				readNumView.setVisibility(GONE);
			}
			int flagType=-1;
			if(articleItem.topFlag){
				flagType=2;
			}else{
				flagType = articleItem.isChoice==1 ? 1:0;
			}

			if (flagType == 0) {
				flagIcon.setVisibility(GONE);
			} else if (flagType == 1) {
				flagIcon.setVisibility(VISIBLE);
				flagIcon.setImageResource(R.mipmap.article_flag_choice);
			} else {
				flagIcon.setVisibility(VISIBLE);
				flagIcon.setImageResource(R.mipmap.article_flag_top);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.group_name_view:

				try{
					// The tag was set from groupId in bindGroupItem; if the cast or the launch
					// throws, the exception is printed and the tap is ignored.
					int groupId = (Integer)v.getTag();
					GroupArticleActivity.start(context, groupId,  groupName);
				}catch(Exception e){e.printStackTrace();}

				break;
			case R.id.tag_view:

				try{
					 TagEntity tag=(TagEntity)v.getTag();
					if(tag!=null){
						// wordType 0 opens the tag article screen and 1 the topic article screen;
						// other values do nothing.
						if(tag.wordType==0)TagArticleActivity.start(context, tag.tagId, tag.tagName);
						else if(tag.wordType==1)TopicArticleActivity.launch(context,tag.tagId,tag.tagName);

					}
				}catch(Exception e){e.printStackTrace();}

			break;
		default:
			break;
		}
	}

	/**
	 * Shortcut for group mode with the group label shown and no read count.
	 */
	public void setData(ArticleItem item){
		bindGroupItem(item, true);
	}

	/**
	 * Shortcut for topic mode with both the time and the read count hidden.
	 */
	public void setTopicData(ArticleItem item){
		bindTopicItem(item, false);
	}

}
