/*
 * Binds a list of comment entities to recycled list rows, each showing an avatar, nickname, time,
 * text, location, support and against counts, and an optional quoted parent comment. Avatars are
 * looked up in an in-memory cache, then in a local file named by the MD5 of the URL, and otherwise
 * downloaded; the download callback draws a bitmap only if the target view's tag still holds that
 * URL. Vote clicks mark the entity, send a request, raise the count locally and animate it. Other
 * clicks open the reply screen or the article's comment list.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.MoreCommentActivity;
import com.cn21.android.news.activity.ReplyMeCommentActivity;
import com.cn21.android.news.activity.ReviewActivity;
import com.cn21.android.news.base.content.LinearVisibleObjectCache;
import com.cn21.android.news.business.DownLoadImageAgent;
import com.cn21.android.news.business.EmotionManager;
import com.cn21.android.news.business.VoteComment;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientDownloadImageFeedbackListener;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.entity.ArticleCommentEntity;
import com.cn21.android.news.helper.DownloadFiles;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.FormatUtil;
import com.cn21.android.news.utils.ImgUtils;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SecurityUtil;
import com.cn21.android.news.utils.ShareUtils;
import com.cn21.android.news.utils.ToastUtil;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Row subviews live in a ViewHolder stored as the row's tag. The download callback shares the
 * bitmap cache and the URL-to-view map with the binding code.
 */
public class ReplyMeCommentsAdapter extends BaseAdapter {
	/**
	 * Entities in this list are changed in place by vote clicks (flag, status, counts), so those
	 * changes survive scrolling and rebinding.
	 */
	private List<ArticleCommentEntity> mList;
	private ReplyMeCommentActivity mContext;
	private Preferences pref;
	/**
	 * Holds avatar bitmaps keyed by image URL. It is filled both by local-file loads and by the
	 * download callback.
	 */
	private LinearVisibleObjectCache<String, Bitmap> mLinearVisibleObjectCache;
	
	/**
	 * Maps an avatar URL to the image view waiting for it; a second request for the same URL
	 * replaces the earlier view. Synchronized because the download callback removes entries; weak
	 * keys mean the map itself does not keep the URL strings alive.
	 */
	private Map<String, ImageView> imageViews;

	//评论链接
	private String articleUrl;
	
	public ReplyMeCommentsAdapter(List<ArticleCommentEntity> nclist, ReplyMeCommentActivity context) {
		mList = nclist;
		mContext = context;
		pref = new Preferences(mContext);
		this.mLinearVisibleObjectCache = new LinearVisibleObjectCache<String, Bitmap>(60, 10);
		imageViews = Collections.synchronizedMap(new WeakHashMap<String, ImageView>());
	}
	
	/**
	 * 从缓存或本地文件加载头像，都没有时异步下载
	 */
	private void seekImgCache(ImageView userPic, String imgUrl) {
		// Lookup order is memory cache, then local file, then network. Only the first two set the
		// image before this method returns.
		Bitmap tempBitmap = mLinearVisibleObjectCache.get(imgUrl);
		if (tempBitmap != null) {
			// Cache hits are passed through toRoundBitmap again before display.
			tempBitmap = ImgUtils.toRoundBitmap(tempBitmap);
			userPic.setImageBitmap(tempBitmap);
		} else {
			// The on-disk name is the MD5 of the URL, the same name the download callback checks,
			// so a finished download is found here on later binds.
			String fileName = SecurityUtil.md5(imgUrl);
			Context context = AppApplication.getAppContext();
			// 检测本地系统中是否存在该图片
			if (FileSystemUtil.fileIsExist(ClientUtil.getHTML5CacheImageDir(context).getAbsolutePath(), fileName)) {
				// 直接读取本地文件，并添加到缓存中
				String imageUrl = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(), fileName);
				InputStream is = null;
				try {
					is = new FileInputStream(imageUrl);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;

				// If the file could not be read, no bitmap results, and the placeholder set in
				// getView stays.
				tempBitmap = BitmapFactory.decodeStream(is, null, options);
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (tempBitmap != null) {
					tempBitmap = ImgUtils.toRoundBitmap(tempBitmap);
					userPic.setImageBitmap(tempBitmap);
					// Cached under the URL rather than the file name, so the next bind of this
					// avatar takes the first branch.
					mLinearVisibleObjectCache.put(imgUrl, tempBitmap);
				}
			} else {
				// 使用线程下载对应的图片
				asycLoadImg(userPic, imgUrl);
			}
		}
	}

	/**
	 * 异步加载图片
	 * 
	 * @param imgUrl
	 */
	private void asycLoadImg(ImageView userPic, String imgUrl) {
		// The view is registered before the download starts so the callback can find it.
		imageViews.put(imgUrl, userPic);
		// 图片未被下载
		DownloadFiles.DownloadObject downObj = new DownloadFiles.DownloadObject();
		downObj.fileDownUrl = imgUrl;
		// The URL serves as file name and key; the callback derives the real file name itself from
		// fileDownUrl by MD5.
		downObj.fileName = imgUrl;
		downObj.key = imgUrl;
		downObj.listener = down_listener;
		Log.d("ArticleCommentsAdapter", "img download url-->"+imgUrl);

		DownLoadImageAgent.getInstance().doDownload(downObj, down_listener);
	}

	/**
	 * 图片下载回调函数
	 */
	private ClientDownloadImageFeedbackListener down_listener = new ClientDownloadImageFeedbackListener() {

		@Override
		public void onProgressChange(final DownloadFiles.DownloadObject info) {
		}

		// If the MD5-named file is absent after the download, nothing is drawn and the view stays
		// registered in the map.
		@Override
		public void onDownloadFinish(final DownloadFiles.DownloadObject info) {
			String fileName = SecurityUtil.md5(info.fileDownUrl);

			Context context = AppApplication.getAppContext();
			// 检测本地系统中是否存在该图片
			if (FileSystemUtil.fileIsExist(ClientUtil.getHTML5CacheImageDir(context).getAbsolutePath(), fileName)) {
				// 直接读取本地文件，并添加到缓存中
				String imageUrl = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(), fileName);
				try {
					InputStream is = new FileInputStream(imageUrl);

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;

					final Bitmap bitmap;
					try {
						// The bitmap is rounded before caching, so cache entries from this path
						// are already round; the finally closes the stream even if decoding
						// throws.
						bitmap = ImgUtils.toRoundBitmap(BitmapFactory.decodeStream(is, null, options));
					} finally {
						is.close();
					}
					if (bitmap != null) {
						// The cache is written before the draw is handed to the UI thread, where
						// views must be touched.
						mLinearVisibleObjectCache.put(info.fileDownUrl, bitmap);
						mContext.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ImageView userPic = imageViews.remove(info.fileDownUrl);
								// Draws only if the view still shows this URL. Example: a row
								// tagged with URL A is rebound to URL B; when A finishes, the tag
								// equals B, so A is cached but not drawn on that row.
								if (userPic != null && info.fileDownUrl.equals(userPic.getTag())) {
									userPic.setImageBitmap(bitmap);
									// Clearing the tag stops a later callback for the same URL
									// from drawing on this view again.
									userPic.setTag("");
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	// 顶、踩回调
	private ClientGetChannelListListener m_listener = new ClientGetChannelListListener() {

		@Override
		public void onGetNewsListResponse(JsonObject jsonObj, NewsAppClient.Client_Error client_error) {
			if (client_error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS && jsonObj != null) {
				Log.d("ArticleCommentsAdapter", jsonObj.toString());
				if (jsonObj.has("errorMsg")) {
					jsonObj.get("errorMsg").getAsString();
				}
			}
		}
	};
	/**
	 * Same handling as m_listener.
	 */
	private ClientGetChannelListListener n_listener = new ClientGetChannelListListener() {

		@Override
		public void onGetNewsListResponse(JsonObject jsonObj, NewsAppClient.Client_Error client_error) {
			if (client_error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS && jsonObj != null) {
				Log.d("ArticleCommentsAdapter", jsonObj.toString());
				if (jsonObj.has("errorMsg")) {
					jsonObj.get("errorMsg").getAsString();
				}
			}
		}
	};

	/**
	 * Caches a row's subviews so a recycled row skips the lookups for these fields.
	 */
	public class ViewHolder {
		ImageView userPic;
		TextView userName;
		TextView time;
		TextView commentContent;
		TextView supportNum;
		TextView againstNum;
		TextView userLocation;
		LinearLayout reviewLayout;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not comment identities.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("ArticleCommentsAdapter", "getView-->"+position);
        // Listeners are attached again on every bind so each one captures the entity now shown in
        // the row.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewHolder holder = null;
        if(convertView == null){ 
        	// Inflated without a parent.
        	convertView = inflater.inflate(R.layout.article_review_item, null);
			//新闻评论文章
			holder = new ViewHolder();
			holder.userPic = (ImageView) convertView.findViewById(R.id.user_pic);
			holder.userName = (TextView)convertView.findViewById(R.id.user_item_nickname);
			holder.time = (TextView)convertView.findViewById(R.id.user_item_time);
			holder.commentContent = (TextView)convertView.findViewById(R.id.user_review_content);
			holder.supportNum = (TextView)convertView.findViewById(R.id.support_num);
			holder.userLocation = (TextView)convertView.findViewById(R.id.address);
			holder.userLocation.setClickable(false);
			holder.againstNum = (TextView)convertView.findViewById(R.id.against_num);
			holder.reviewLayout = (LinearLayout)convertView.findViewById(R.id.user_review_layout);
			convertView.setTag(holder);
        }
        else{
        	holder = (ViewHolder) convertView.getTag();
        }
		
		final ArticleCommentEntity entity = mList.get(position);
		// A null or empty nickname falls back to a fixed label.
		if (entity.userNickName != null && entity.userNickName.length() > 0) {
			holder.userName.setText(entity.userNickName);
		} else {
			holder.userName.setText("21CN网友");
		}
		
		// Resetting to the placeholder first stops a recycled row from showing the previous
		// comment's avatar while the new one loads.
		holder.userPic.setImageResource(R.drawable.face_icon);
		// The tag must be set before the lookup because the download callback compares it with
		// the finished URL before drawing. A row without an avatar is tagged too, so a pending
		// download for the row's previous comment is not drawn on it.
		holder.userPic.setTag(entity.userIconUrl);
		if (entity.userIconUrl != null && entity.userIconUrl.length() > 0) {
			seekImgCache(holder.userPic, entity.userIconUrl);
		}
		
		//评论时间
		if(entity.createTime != null && entity.createTime.length() > 10) {
			holder.time.setText(FormatUtil.getReviewTime(entity.createTime));
		}
		
		if (entity.reviewContent != null && entity.reviewContent.length()>0) {
			// HTML is reduced to plain text first, then EmotionManager turns the text into a
			// spannable with emotion spans.
			SpannableString spanstr=parseEmotion(Html.fromHtml(entity.reviewContent).toString());
	        holder.commentContent.setText(spanstr);
		} else {
			holder.commentContent.setText("");
		}
		
		// Concatenation turns the stored count into text; a null count shows as the word null.
		holder.supportNum.setText(entity.supportNum + "");
		holder.againstNum.setText(entity.againstNum + "");
		// Clearing the tags marks any vote animation started on this view's earlier binding as
		// stale, so its end handler does not overwrite the new count.
		holder.supportNum.setTag(null);
		holder.againstNum.setTag(null);
		if (entity.userLocation == null) {
			holder.userLocation.setText("火星");
		}else {
			holder.userLocation.setText(entity.userLocation);
		}
		
		//回复/转发
		TextView reply_transmit = (TextView)convertView.findViewById(R.id.reply_transmit);
		reply_transmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String reviewContent = entity.reviewContent;
				Log.d("ArticleCommentsAdapter", "回复/转发："+reviewContent);
				reviewArticle(reviewContent, entity.reviewId,entity.userNickName);
			}
		});
		
		//点击条目回复评论
		LinearLayout itemLayout = (LinearLayout)convertView.findViewById(R.id.com_col_item_layout);
		itemLayout.setClickable(true);
		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String reviewContent = entity.reviewContent;
				Log.d("ArticleCommentsAdapter", "回复："+entity.userNickName+reviewContent);
				reviewArticle(reviewContent, entity.reviewId,entity.userNickName);
			}
		});
		
		//顶
		LinearLayout support_layout = (LinearLayout)convertView.findViewById(R.id.support_layout);
		final TextView supportAnim = (TextView)convertView.findViewById(R.id.support_plus);
		// Same view as holder.supportNum, since both come from the same id; this is the view
		// voteAnim tags.
		final TextView supportNum = (TextView)convertView.findViewById(R.id.support_num);
		final ImageView good = (ImageView)convertView.findViewById(R.id.good);
		support_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// voteFlag allows one vote per comment, support or against, while the entity stays
				// in the list; status 1 records support for setVoteStatus.
				if (!entity.voteFlag) {
					entity.voteFlag = true;					
					entity.status = 1;
					
					Log.d("ArticleCommentsAdapter", "顶："+entity.reviewContent);
					VoteComment.getInstance().doGet(m_listener, entity.reviewId, 1);
					try{
					// The count is raised locally before any reply: "12" becomes "13". A null or
					// non-numeric count throws, is logged, and stays unchanged.
					entity.supportNum = String.valueOf(Integer.parseInt(entity.supportNum)+1);
					}catch(Exception e){
						e.printStackTrace();
					}
				    mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							good.setImageResource(R.drawable.good_clicked);
							supportNum.setTextColor(Color.RED);
						}
					});
				    
					// The shown number changes only when the animation ends.
					voteAnim(supportAnim, supportNum, entity.supportNum);
				}
			}
		});
		//踩
		LinearLayout against_layout = (LinearLayout)convertView.findViewById(R.id.against_layout);
		final TextView againstAnim = (TextView)convertView.findViewById(R.id.against_plus);
		final TextView againstNum = (TextView)convertView.findViewById(R.id.against_num);
		final ImageView bad = (ImageView)convertView.findViewById(R.id.bad);
		against_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!entity.voteFlag) {
					entity.voteFlag = true;
					// Status 2 records an against vote; the request is sent with type 2 and the
					// same listener as support.
					entity.status = 2;
					
					Log.d("ArticleCommentsAdapter", "踩："+entity.reviewContent);
					VoteComment.getInstance().doGet(m_listener, entity.reviewId, 2);
					try{
					entity.againstNum = String.valueOf(Integer.parseInt(entity.againstNum)+1);
					}catch(Exception e) {
						e.printStackTrace();
					}
				    mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bad.setImageResource(R.drawable.bad_clicked);
							againstNum.setTextColor(Color.RED);
						}
					});
					
					voteAnim(againstAnim, againstNum, entity.againstNum);
				}
			}
		});
		
		// Applied after the listeners so icons and colors match the entity's stored status on
		// every bind, including recycled rows.
		setVoteStatus(good, supportNum, bad, againstNum, entity.status);
		
		//被评论的评论
		if(entity.parentReviewContent != null && entity.parentReviewContent.length() > 0) {
			//如果有原评论要显示，展示
			holder.reviewLayout.removeAllViews();
			holder.reviewLayout.setVisibility(View.VISIBLE);
			View commentView = inflater.inflate(R.layout.reply_comment_layout, null);
			TextView reviewContent = (TextView)commentView.findViewById(R.id.review_content);
			if(pref.getBoolean(R.string.pref_key_nightMode, false)) {
				reviewContent.setTextColor(mContext.getResources().getColor(R.color.night_comp_list_title));
				commentView.setBackgroundColor(Color.parseColor("#0e2234"));
			}
			
			String nickName;
			if(entity.parentUserNickName != null && entity.parentUserNickName.length() > 0) {
				nickName = entity.parentUserNickName;
			}else {
				nickName = "21CN网友";
			}
			Spanned content = Html.fromHtml(entity.parentReviewContent);
			// The quoted line is name, full-width colon, then text; for the name "Tom" the color
			// span below covers characters 0 to 3, the name only.
			SpannableString ssb=parseEmotion(nickName+"："+content.toString().toString());
			if(pref.getBoolean(R.string.pref_key_nightMode, false)) {
				ssb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.night_comp_list_title)), 
						0, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			}else {
			    ssb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.review_item_title)), 
		                0, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			reviewContent.setText(ssb);
			// Makes links inside the spans respond to taps.
			reviewContent.setMovementMethod(LinkMovementMethod.getInstance());  
			// Setting a listener makes the text view clickable, so taps on the quoted text are
			// taken here rather than by the enclosing layout's listener.
			reviewContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			holder.reviewLayout.addView(commentView);
		}else {
			holder.reviewLayout.removeAllViews();
			holder.reviewLayout.setVisibility(View.GONE);
		}
		
		//评论跳转
		LinearLayout reviewLayout = (LinearLayout)convertView.findViewById(R.id.user_review_layout);
		reviewLayout.setClickable(true);
		reviewLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openMoreCommentList(entity.contentTitle,entity.contentUrl);
				}
			});
		
		//夜间模式
		ImageView divider = (ImageView)convertView.findViewById(R.id.divider);
		// The preference is read on every bind, so a mode change shows up on rows as they are
		// rebound.
		if(pref.getBoolean(R.string.pref_key_nightMode, false)) {
			divider.setBackgroundColor(mContext.getResources().getColor(R.color.night_news_item_divider));
			itemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.night_news_list_bg));
			reviewLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.night_user_review_style));
			holder.commentContent.setTextColor(mContext.getResources().getColor(R.color.night_comp_list_title));
			holder.userName.setTextColor(mContext.getResources().getColor(R.color.night_bottle_list_position));
			holder.time.setTextColor(mContext.getResources().getColor(R.color.night_bottle_list_position));
			holder.userLocation.setTextColor(mContext.getResources().getColor(R.color.night_bottle_list_position));
			holder.userPic.setBackgroundResource(R.drawable.night_userpic_style);
			reply_transmit.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.night_user_review_style));
			against_layout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.night_user_review_style));
			convertView.findViewById(R.id.com_col_item_layout).setBackgroundColor(Color.parseColor("#091520"));
		}else {
			divider.setBackgroundColor(mContext.getResources().getColor(R.color.news_list_header_divider));
			itemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.news_list_bg));
			reviewLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.user_review_style));
			holder.commentContent.setTextColor(mContext.getResources().getColor(R.color.review_item_title));
			holder.userName.setTextColor(mContext.getResources().getColor(R.color.review_item_desc));	
			holder.time.setTextColor(mContext.getResources().getColor(R.color.review_item_desc));
			holder.userLocation.setTextColor(mContext.getResources().getColor(R.color.review_item_desc));
			holder.userPic.setBackgroundResource(R.drawable.userpic_style);
			convertView.findViewById(R.id.com_col_item_layout).setBackgroundColor(Color.parseColor("#f1f1f1"));
		}
		
		return convertView;
	}
	
	private SpannableString parseEmotion(String reviewContent){
		 return EmotionManager.getInstance().parseEmotion(reviewContent);
	}
	
	//顶、踩图标的状态
	private void setVoteStatus(ImageView good, TextView supportNum, ImageView bad, TextView againstNum, int status) {
		// Status 1 highlights support, 2 highlights against; any other value, such as 0 for no
		// vote, resets both icons and counts to the neutral look.
		switch(status) {
		case 1:
			good.setImageResource(R.drawable.good_clicked);
			supportNum.setTextColor(Color.RED);
			bad.setImageResource(R.drawable.bad_night_mode);
			againstNum.setTextColor(mContext.getResources().getColor(R.color.review_item_desc));
			break;
		case 2:
			bad.setImageResource(R.drawable.bad_clicked);
			againstNum.setTextColor(Color.RED);
			good.setImageResource(R.drawable.good_night_mode);
			supportNum.setTextColor(mContext.getResources().getColor(R.color.review_item_desc));	
			break;
		default:
			good.setImageResource(R.drawable.good_night_mode);
			bad.setImageResource(R.drawable.bad_night_mode);
			supportNum.setTextColor(mContext.getResources().getColor(R.color.review_item_desc));	
			againstNum.setTextColor(mContext.getResources().getColor(R.color.review_item_desc));
			break;
		}
	}
	
	//顶、踩动画
	private void voteAnim(final TextView animView, final TextView voteNum, final String Num) {
		// Shows the floating marker, plays alpha_out_up on it, then hides it and writes the new
		// count.
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out_up);
		animView.setVisibility(View.VISIBLE);
	    animation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animView.setVisibility(View.GONE);
				// Skip the count when the row has been bound again since the vote.
				if (voteNum.getTag() != animation) {
					return;
				}
				mContext.runOnUiThread(new Runnable() {
			    	@Override
			    	public void run() {
			    		voteNum.setText(Num);
			    	}
			    });
			}
	    });
	    // Tagged before starting so the end handler can compare its own animation with the view's
	    // tag; getView clears this tag on rebind, and a newer vote animation on the same view
	    // replaces it.
	    voteNum.setTag(animation);
	    animView.startAnimation(animation);
	}
	
	//回复评论
	private void reviewArticle(String reviewContent, String reviewId, String userNickName) {
		// The comment text, author nickname, id and articleUrl go into one bundle under
		// SHARE_BUNDLE.
		Intent intent = new Intent(mContext, ReviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("REVIEW_CONTENT", reviewContent);
		bundle.putString("user_nick_name", userNickName);
		bundle.putString("REVIEW_ID", reviewId);
		bundle.putString("SHARE_URL",articleUrl);
		intent.putExtra("SHARE_BUNDLE", bundle);
		mContext.startActivity(intent);
		// Called right after startActivity so the new screen slides in while this one stays still.
		mContext.overridePendingTransition(R.anim.slide_in_right,R.anim.activity_notmove);
	}
	
	//评论链接跳转
	private void openMoreCommentList(String contentTitle, String contentUrl) {
		
       	// Without a network, a short toast is shown and no screen opens.
       	if (!NetworkUtil.isNetworkAvailable(mContext)) {
       		ToastUtil.showShortToast(mContext, "网络不给力");
    		return;
    	}
		Intent intent = new Intent(mContext, MoreCommentActivity.class);
		String comUrl = contentUrl;
		// The content URL is passed through ShareUtils.changeWXShareUrl before it is sent as
		// COMMENT_URL.
		intent.putExtra("COMMENT_URL", ShareUtils.changeWXShareUrl(comUrl));
		intent.putExtra("SHARE_TITLE", contentTitle);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right,R.anim.activity_notmove);
	}
	
	/**
	 * Only swaps the list reference; the list view refreshes only when the caller calls
	 * notifyDataSetChanged.
	 */
	public void setData(List<ArticleCommentEntity> ncList) {
		mList = ncList;
	}
}
