/*
 * Adapts a list of article comments into rows for a MoreCommentActivity list, showing each
 * commenter's nickname, round avatar, time, emotion-parsed text, location, vote counts and an
 * optional quoted parent comment. Avatars are looked up first in an in-memory cache, then as a
 * file named by the MD5 of the URL, and otherwise downloaded; the download listener then reads the
 * file back and posts the bitmap to the waiting ImageView. The ImageView's tag holds the URL it
 * expects, so a recycled row never shows a stale avatar. Voting updates the entity in place, sends
 * the vote through VoteComment and animates the new count, while tapping a row or its quote opens
 * ReviewActivity.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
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
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SecurityUtil;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 文章的评论列表
 */
public class ArticleCommentsAdapter extends BaseAdapter {

	/**
	 * Typed as MoreCommentActivity rather than Context because the adapter calls runOnUiThread,
	 * startActivity and overridePendingTransition on it, besides inflating layouts and reading
	 * resources.
	 */
	private MoreCommentActivity mContext;
	/**
	 * Held by reference, not copied; vote clicks change its entities in place, and setDate swaps
	 * in a whole new list.
	 */
	private List<ArticleCommentEntity> mList;
	private Preferences pref;
	/**
	 * Memory cache of already-rounded avatar bitmaps keyed by avatar URL; filled by both the disk
	 * path in seekImgCache and the download callback.
	 */
	private LinearVisibleObjectCache<String, Bitmap> mLinearVisibleObjectCache;
	/**
	 * Maps an avatar URL to the ImageView waiting for its download; a second request for the same
	 * URL replaces the earlier view, and the synchronized wrapper makes each put and remove
	 * atomic.
	 */
	private Map<String, ImageView> imageViews;
	/**
	 * Passed to ReviewActivity as SHARE_URL whenever a reply is started.
	 */
	private String articleUrl;

	public ArticleCommentsAdapter(List<ArticleCommentEntity> commentEntities,
			MoreCommentActivity context, String articleUrl) {
		mList = commentEntities;
		mContext = context;
		pref = new Preferences(mContext);
		mLinearVisibleObjectCache = new LinearVisibleObjectCache<String, Bitmap>(
				60, 10);
		imageViews = Collections
				.synchronizedMap(new WeakHashMap<String, ImageView>());
		this.articleUrl = articleUrl;
	}

	/**
	 * 查找缓存中是否有图片
	 * 
	 * @param userPic
	 * @param imgUrl
	 */
	private void seekImgCache(ImageView userPic, String imgUrl) {
		// Lookup order is memory cache, then file on disk, then network; only the first two set
		// the image right away.
		Bitmap bitmap = mLinearVisibleObjectCache.get(imgUrl);
		if (bitmap != null) {
			// 有缓存，则取缓存
			userPic.setImageBitmap(ImgUtils.toRoundBitmap(bitmap));
		} else {
			// 加载图片，查找本地缓存的图片，如果没找到则下载显示
			String fileName = SecurityUtil.md5(imgUrl);
			// The file name is the MD5 of the URL inside the HTML5 image cache directory, the same
			// name onDownloadFinish reads back after a download.
			Context context = AppApplication.getAppContext();
			if (FileSystemUtil.fileIsExist(ClientUtil.getHTML5CacheImageDir(
					context).getAbsolutePath(), fileName)) {
				String imagePath = ClientUtil.getCacheImageUrl(
						AppApplication.getAppContext(), fileName);
				InputStream is = null;
				try {
					is = new FileInputStream(imagePath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				// inJustDecodeBounds is false, so the whole bitmap is decoded at full size, not
				// just its dimensions.
				bitmap = BitmapFactory.decodeStream(is, null, opts);
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// If the file exists but cannot be decoded, the row keeps the default face_icon
				// and no download is started.
				if (bitmap != null) {
					bitmap = ImgUtils.toRoundBitmap(bitmap);
					userPic.setImageBitmap(bitmap);
					mLinearVisibleObjectCache.put(imgUrl, bitmap);
				}
			} else {
				// Neither cache has the image, so the view is registered and fetched in the
				// background; the bitmap arrives later through down_listener.
				asycLoadImg(userPic, imgUrl);
			}
		}

	}

	/**
	 * 图片异步加载
	 * 
	 * @param userPic
	 * @param imgUrl
	 */
	private void asycLoadImg(ImageView userPic, String imgUrl) {
		// 记录等待该图片的ImageView
		imageViews.put(imgUrl, userPic);
		// 下载图片，完成后由down_listener显示
		final DownloadFiles.DownloadObject downloadObj = new DownloadFiles.DownloadObject();
		// The URL serves as download address, file name and key, and the callback uses fileDownUrl
		// both to find the cached file and to find the waiting ImageView.
		downloadObj.fileDownUrl = imgUrl;
		downloadObj.fileName = imgUrl;
		downloadObj.key = imgUrl;
		downloadObj.listener = down_listener;
		Log.d("ArticleCommentsAdapter", "img download url-->" + imgUrl);
		DownLoadImageAgent.getInstance().doDownload(downloadObj, down_listener);
	}

	/**
	 * Download callback shared by all rows; progress is ignored, and only the finish event loads
	 * and shows the image.
	 */
	private ClientDownloadImageFeedbackListener down_listener = new ClientDownloadImageFeedbackListener() {
		@Override
		public void onProgressChange(DownloadFiles.DownloadObject obj) {
		}

		@Override
		public void onDownloadFinish(final DownloadFiles.DownloadObject obj) {
			InputStream is = null;
			String fileName = SecurityUtil.md5(obj.fileDownUrl);
			Context context = AppApplication.getAppContext();
			// When the expected cache file is absent after the download, nothing else happens and
			// the row keeps its default icon.
			if (FileSystemUtil.fileIsExist(ClientUtil
					.getHTML5CacheImageDir(context).getAbsolutePath(), fileName)) {
				String imagePath = ClientUtil.getCacheImageUrl(
						AppApplication.getAppContext(), fileName);
				try {
					is = new FileInputStream(imagePath);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = false;
					final Bitmap bitmap = ImgUtils.toRoundBitmap(BitmapFactory.decodeStream(
							is, null, opts));
					if (bitmap != null) {
						// Cached before the UI post, so any row bound later for this URL is served
						// from memory.
						mLinearVisibleObjectCache.put(obj.fileDownUrl, bitmap);

						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Removing the entry makes delivery one-shot; the tag check then
								// skips views that were recycled for another avatar URL since the
								// request.
								ImageView imageView = imageViews
										.remove(obj.fileDownUrl);
								if (imageView != null) {
									if (obj.fileDownUrl.equals(imageView
											.getTag())) {
										imageView.setImageBitmap(bitmap);
										// Clearing the tag stops a later callback for the same URL
										// from setting the image again on this view.
										imageView.setTag("");
									}
								}

							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	};

	@Override
	public int getCount() {
		// Reads the current list on each call, so after setDate the count follows the new list.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions and do not stay with a comment if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("ArticleCommentsAdapter", "getView-->" + position);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		ViewHolder holder = null;
		// Rows are inflated once and recycled; the ViewHolder stored as the tag avoids repeated
		// findViewById calls for the fields it keeps.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.article_review_item, null);
			holder = new ViewHolder();
			holder.userPic = (ImageView) convertView.findViewById(R.id.user_pic);
			holder.userName = (TextView) convertView
					.findViewById(R.id.user_item_nickname);
			holder.time = (TextView) convertView.findViewById(R.id.user_item_time);
			holder.commentContent = (TextView) convertView
					.findViewById(R.id.user_review_content);
			holder.supportNum = (TextView) convertView.findViewById(R.id.support_num);
			holder.userLocation = (TextView) convertView.findViewById(R.id.address);
			// Location text is not clickable, so a tap on it goes to the enclosing row layout.
			holder.userLocation.setClickable(false);
			holder.againstNum = (TextView) convertView.findViewById(R.id.against_num);
			holder.reviewLayout = (LinearLayout) convertView
					.findViewById(R.id.user_review_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the click listeners created below act on this row's comment; rebinding installs
		// new listeners, which replace the old ones.
		final ArticleCommentEntity entity = mList.get(position);

		// 设置昵称和默认用户头像图片
		if (entity.userNickName != null && entity.userNickName.length() > 0) {
			holder.userName.setText(entity.userNickName);
		} else {
			holder.userName.setText("21CN网友");
		}
		// Reset before the lookup so a recycled row never shows the previous commenter's avatar
		// while the new one loads.
		holder.userPic.setImageResource(R.drawable.face_icon);
		if (entity.userIconUrl != null && entity.userIconUrl.length() > 0) {
			// The tag records the URL this view now expects, and the download callback checks it
			// before it sets a bitmap.
			holder.userPic.setTag(entity.userIconUrl);
			seekImgCache(holder.userPic, entity.userIconUrl);
		} else {
			// An empty tag makes any download still pending for this view's previous URL fail the
			// tag check.
			holder.userPic.setTag("");
		}

		// Only strings longer than 10 characters are passed to getReviewTime; shorter or null
		// times clear the text.
		if (entity.createTime != null && entity.createTime.length() > 10)
			holder.time.setText((FormatUtil.getReviewTime(entity.createTime)));
		else
			holder.time.setText("");

		if (entity.reviewContent != null && entity.reviewContent.length() > 0) {

			// HTML markup is reduced to plain text first, then parseEmotion turns it into a
			// SpannableString for display.
			String content = Html.fromHtml(entity.reviewContent).toString();
			SpannableString spanstr = parseEmotion(content);// 解析表情
			holder.commentContent.setText(spanstr);
		} else {
			holder.commentContent.setText("");
		}
		// Counts are kept as strings on the entity, and the empty-string concatenation converts
		// them for display.
		holder.supportNum.setText(entity.supportNum + "");
		holder.againstNum.setText(entity.againstNum + "");
		// Clearing the tags cancels the count update of any vote animation still running on a
		// recycled row, because voteAnim compares the tag with its animation.
		holder.supportNum.setTag(null);
		holder.againstNum.setTag(null);

		// Location is shown as given, with no default, unlike the nickname.
		holder.userLocation.setText(entity.userLocation);

		final TextView reply_transmit = (TextView) convertView
				.findViewById(R.id.reply_transmit);
		// Reply/forward and a tap on the row both open ReviewActivity with this comment's text, id
		// and nickname.
		reply_transmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 发评论
				String contentStr = entity.reviewContent;
				Log.d("ArticleCommentsAdapter", "回复/转发：" + contentStr);
				reviewArticle(contentStr, entity.reviewId, entity.userNickName);
			}
		});
		final LinearLayout itemLayout = (LinearLayout) convertView
				.findViewById(R.id.com_col_item_layout);
		itemLayout.setClickable(true);
		itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 发评论
				String contentStr = entity.reviewContent;
				Log.d("ArticleCommentsAdapter", "回复：" + entity.userNickName
						+ contentStr);
				reviewArticle(contentStr, entity.reviewId, entity.userNickName);
			}
		});

		// 顶处理
		final LinearLayout support_layout = (LinearLayout) convertView
				.findViewById(R.id.support_layout);
		final TextView supportAnim = (TextView) convertView.findViewById(R.id.support_plus);
		final TextView supportNum = (TextView) convertView.findViewById(R.id.support_num);
		final ImageView good = (ImageView) convertView.findViewById(R.id.good);
		support_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// voteFlag is shared by the support and against handlers, so an entity can be
				// voted once in either direction while it stays in the list.
				if (!entity.voteFlag) {
					entity.voteFlag = true;
					entity.status = 1;
					Log.d("ArticleCommentsAdapter", "顶：" + entity.reviewContent);
					VoteComment.getInstance().doGet(m_listener, entity.reviewId,
							1);
					try {
						// A count of "5" becomes "6"; when the stored value is not an integer the
						// exception is printed and the count stays the same, though the vote is
						// still sent.
						entity.supportNum = String.valueOf(
								Integer.parseInt(entity.supportNum) + 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Click handlers already run on the UI thread, so runOnUiThread executes this
					// immediately.
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							good.setImageResource(R.drawable.good_clicked);
							supportNum.setTextColor(Color.RED);
						}
					});
					// The new count is shown only when the animation ends, not at once.
					voteAnim(supportAnim, supportNum, entity.supportNum);
				}
			}
		});
		// 踩处理
		final LinearLayout against_layout = (LinearLayout) convertView
				.findViewById(R.id.against_layout);
		final TextView againstAnim = (TextView) convertView.findViewById(R.id.against_plus);
		final TextView againstNum = (TextView) convertView.findViewById(R.id.against_num);
		final ImageView bad = (ImageView) convertView.findViewById(R.id.bad);
		against_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!entity.voteFlag) {
					entity.voteFlag = true;
					// Status 2 marks an against vote; setVoteStatus reads it again on each bind so
					// the highlight survives recycling.
					entity.status = 2;
					Log.d("ArticleCommentsAdapter", "踩：" + entity.reviewContent);
					VoteComment.getInstance().doGet(m_listener, entity.reviewId,
							2);
					try {
						entity.againstNum = String.valueOf(Integer
								.parseInt(entity.againstNum) + 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bad.setImageResource(R.drawable.bad_clicked);
							againstNum.setTextColor(Color.RED);
						}
					});
					// The against count follows the same rule as the support count: its text
					// changes when the animation ends.
					voteAnim(againstAnim, againstNum, entity.againstNum);
				}
			}
		});
		//设置顶踩状态
		setVoteStatus(good, supportNum, bad, againstNum, entity.status);

		// 显示被回复的评论
		if (entity.parentReviewContent != null
				&& entity.parentReviewContent.length() > 0) {
			// The holder's layout is reused, so old quoted content is removed before the new quote
			// is added.
			holder.reviewLayout.removeAllViews();
			holder.reviewLayout.setVisibility(View.VISIBLE);
			View commentView = inflater.inflate(R.layout.reply_comment_layout,
					null);
			TextView reviewContent = (TextView) commentView
					.findViewById(R.id.review_content);
			// Night mode is read from preferences on each bind, so a mode change shows up as rows
			// are rebound.
			if (pref.getBoolean(R.string.pref_key_nightMode, false)) {
				reviewContent.setTextColor(mContext.getResources().getColor(
						R.color.night_comp_list_title));
				commentView.setBackgroundColor(Color.parseColor("#0e2234"));
			}
			String nickName;
			if (entity.parentUserNickName != null
					&& entity.parentUserNickName.length() > 0) {
				nickName = entity.parentUserNickName;
			} else {
				nickName = "21CN网友";
			}

			Spanned content = Html.fromHtml(entity.parentReviewContent);
			// With nickname "Ann" the text is "Ann：" followed by the parent text, and the color
			// span covers indices 0 to 3, the nickname only.
			SpannableString ssb = parseEmotion(nickName + "：" + content.toString());
			if (pref.getBoolean(R.string.pref_key_nightMode, false)) {
				ssb.setSpan(new ForegroundColorSpan(mContext.getResources()
						.getColor(R.color.night_comp_list_title)), 0,
						nickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				ssb.setSpan(new ForegroundColorSpan(mContext.getResources()
						.getColor(R.color.review_item_title)), 0,
						nickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			reviewContent.setText(ssb);
			// LinkMovementMethod makes link spans in the quoted text react to taps.
			reviewContent.setMovementMethod(LinkMovementMethod.getInstance());
			reviewContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping the quote replies to the parent comment, not to this row's comment.
					reviewArticle(entity.parentReviewContent,
							entity.parentReviewId, entity.parentUserNickName);
				}
			});
			holder.reviewLayout.addView(commentView);
		} else {
			// Without a parent comment the quote area is emptied and hidden, and no space is kept
			// for it.
			holder.reviewLayout.removeAllViews();
			holder.reviewLayout.setVisibility(View.GONE);
		}
		// 点击被回复的评论区域，回复该评论
		LinearLayout reviewLayout = (LinearLayout) convertView
				.findViewById(R.id.user_review_layout);
		reviewLayout.setClickable(true);

		// Set on every bind, even when the layout is GONE; it replies with the parent fields,
		// which may then be null.
		reviewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 发评论
				reviewArticle(entity.parentReviewContent,
						entity.parentReviewId, entity.parentUserNickName);
			}
		});

		ImageView divider = (ImageView) convertView.findViewById(R.id.divider);
		// Night and day branches restyle the divider, backgrounds and text colors on every bind,
		// because recycled rows keep the colors of their last bind.
		if (pref.getBoolean(R.string.pref_key_nightMode, false)) {
			divider.setBackgroundColor(mContext.getResources().getColor(
					R.color.night_news_item_divider));
			itemLayout.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.color.night_news_list_bg));
			reviewLayout.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.night_user_review_style));
			holder.commentContent.setTextColor(mContext.getResources().getColor(
					R.color.night_comp_list_title));
			holder.userName.setTextColor(mContext.getResources().getColor(
					R.color.night_bottle_list_position));// 设置昵称的颜色
			holder.time.setTextColor(mContext.getResources().getColor(
					R.color.night_bottle_list_position));// 设置时间的颜色
			holder.userLocation.setTextColor(mContext.getResources().getColor(
					R.color.night_bottle_list_position));// 设置用户位置的颜色
			holder.userPic.setBackgroundResource(R.drawable.night_userpic_style);
			reply_transmit.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.night_user_review_style));
			against_layout.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.night_user_review_style));
			// com_col_item_layout is the same view as itemLayout, so this color replaces the
			// drawable set on it above.
			convertView.findViewById(R.id.com_col_item_layout)
					.setBackgroundColor(Color.parseColor("#091520"));
		} else {
			divider.setBackgroundColor(mContext.getResources().getColor(
					R.color.news_list_header_divider));
			itemLayout.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.color.news_list_bg));
			reviewLayout.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.user_review_style));
			holder.commentContent.setTextColor(mContext.getResources().getColor(
					R.color.review_item_title));
			holder.userName.setTextColor(mContext.getResources().getColor(
					R.color.review_item_desc));// 设置昵称的颜色
			holder.time.setTextColor(mContext.getResources().getColor(
					R.color.review_item_desc));// 设置时间的颜色
			holder.userLocation.setTextColor(mContext.getResources().getColor(
					R.color.review_item_desc));// 设置用户位置的颜色
			holder.userPic.setBackgroundResource(R.drawable.userpic_style);
			// This final color is what remains as the row background in day mode.
			convertView.findViewById(R.id.com_col_item_layout)
					.setBackgroundColor(Color.parseColor("#f1f1f1"));
		}
		return convertView;
	}

	// 解析表情
	private SpannableString parseEmotion(String content) {
		// Emotion parsing is delegated to the shared EmotionManager singleton.
		return EmotionManager.getInstance().parseEmotion(content);
	}

	/**
	 * 设置顶踩的状态
	 * @param good
	 * @param supportNum
	 * @param bad
	 * @param againstNum
	 * @param status
	 */
	private void setVoteStatus(final ImageView good, final TextView supportNum,
			final ImageView bad, final TextView againstNum, int status) {
		// 1 highlights support in red, 2 highlights against in red, and any other value shows both
		// unselected with the review_item_desc color.
		switch (status) {
		case 1:// 已顶
			good.setImageResource(R.drawable.good_clicked);
			supportNum.setTextColor(Color.RED);
			bad.setImageResource(R.drawable.bad_night_mode);
			againstNum.setTextColor(mContext.getResources().getColor(
					R.color.review_item_desc));
			break;
		case 2:// 已踩
			bad.setImageResource(R.drawable.bad_clicked);
			againstNum.setTextColor(Color.RED);
			good.setImageResource(R.drawable.good_night_mode);
			supportNum.setTextColor(mContext.getResources().getColor(
					R.color.review_item_desc));
			break;
		default:// 未顶未踩
			good.setImageResource(R.drawable.good_night_mode);
			bad.setImageResource(R.drawable.bad_night_mode);
			supportNum.setTextColor(mContext.getResources().getColor(
					R.color.review_item_desc));
			againstNum.setTextColor(mContext.getResources().getColor(
					R.color.review_item_desc));
			break;
		}
	}

	/**
	 * 顶/踩动画
	 * 
	 * @param animView
	 *            动画view
	 * @param voteNum
	 *            顶/踩数
	 * @param Num
	 *            顶/踩数
	 */
	private void voteAnim(final TextView animView, final TextView voteNum,
			final String Num) {
		// A floating plus label plays alpha_out_up and is hidden at the end, and only then does
		// the count text change.
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.alpha_out_up);
		animView.setVisibility(View.VISIBLE);
		animation.setAnimationListener(new Animation.AnimationListener() {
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
		// The tag is set before the animation starts so the end check can tell whether the row was
		// bound again in the meantime.
		voteNum.setTag(animation);
		animView.startAnimation(animation);
	}

	/**
	 * 启动ReviewActivity
	 * 
	 * @param reviewContent
	 */
	private void reviewArticle(String reviewContent, String reviewId,
			String userNickName) {
		// ReviewActivity receives the content, nickname, id and article URL inside a Bundle stored
		// under SHARE_BUNDLE.
		Intent intent = new Intent(mContext, ReviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("REVIEW_CONTENT", reviewContent);
		bundle.putString("user_nick_name", userNickName);
		bundle.putString("REVIEW_ID", reviewId);
		bundle.putString("SHARE_URL", articleUrl);
		intent.putExtra("SHARE_BUNDLE", bundle);
		mContext.startActivity(intent);
		// Called after startActivity so the new screen slides in from the right while the current
		// one stays in place.
		mContext.overridePendingTransition(R.anim.slide_in_right,
				R.anim.activity_notmove);
	}

	/**
	 * Caches the row's child views once per inflated view; listeners and night styling look up
	 * other children by id on each bind.
	 */
	public class ViewHolder {
		ImageView userPic;
		TextView userName;
		TextView time;
		TextView commentContent;
		TextView supportNum;
		TextView userLocation;
		TextView againstNum;
		LinearLayout reviewLayout;
	}

	/**
	 * Only replaces the list reference; the adapter does not notify itself, so the caller must
	 * call notifyDataSetChanged for the list to redraw.
	 */
	public void setDate(List<ArticleCommentEntity> navColumns) {
		this.mList = navColumns;
	}

	private ClientGetChannelListListener m_listener = new ClientGetChannelListListener() {
		@Override
		public void onGetNewsListResponse(JsonObject jsonObj,
				NewsAppClient.Client_Error client_error) {
			// Receives the vote request result; only a successful response with a JSON body is
			// logged, and nothing is shown on failure.
			if (client_error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS
					&& jsonObj != null) {
				Log.d("ArticleCommentsAdapter", jsonObj.toString());
				if (jsonObj.has("errorMsg"))
					jsonObj.get("errorMsg").getAsString();
			}
		}
	};
	/**
	 * Handles a response the same way as m_listener, logging only successful non-null JSON.
	 */
	private ClientGetChannelListListener n_listener = new ClientGetChannelListListener() {
		@Override
		public void onGetNewsListResponse(JsonObject jsonObj,
				NewsAppClient.Client_Error client_error) {
			if (client_error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS
					&& jsonObj != null) {
				Log.d("ArticleCommentsAdapter", jsonObj.toString());
				if (jsonObj.has("errorMsg"))
					jsonObj.get("errorMsg").getAsString();

			}
		}
	};

}
