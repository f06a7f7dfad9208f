/*
 * Draws the bottom action bar of one mark card in a list: a pin marker, counts and icons for
 * likes, comments and shares, an inline comments list, a subscribe prompt and a label icon that
 * opens an operations menu. After inflation the caller must call findViews once, then call bind
 * for each item. bind stores listInfo, markInfo and position and builds markRequest, which the
 * like handler later uses through requestLike. Clicks check the network, and for like and share
 * also login, and act only when the list is subscribed. The menu routes to pin, delete or move,
 * and a successful delete or pin posts UpdateMarkListEvent and HomeEvent on the bus.
 */
package com.cn21.android.news.view;

import android.animation.AnimatorSet;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.ArticleMarkCommentAdapter;
import com.cn21.android.news.dialog.UnsubscribeDialog;
import com.cn21.android.news.manage.article.ArticleRequest;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.HomeEvent;
import com.cn21.android.news.material.events.UpdateMarkListEvent;
import com.cn21.android.news.model.ArticleMarkComment;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.params.RequestParams;
import com.cn21.android.news.ui.main.CommonShareActivity;
import com.cn21.android.news.ui.message.CommentActivity;
import com.cn21.android.news.ui.mine.RNShareToActivity;
import com.cn21.android.news.utils.AnimUtil;
import com.cn21.android.news.utils.ArticleHtmlHelper;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ShareUrls;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.effect.FloatTextView;
import com.cn21.ued.apm.util.UEDAgent;

import java.util.List;
import java.util.Map;

/**
 * Fields read in onClick and in the menu callbacks come from the last bind call, so a recycled
 * view always acts on the item it was most recently bound to.
 */
public class ListItemBottomView extends LinearLayout implements View.OnClickListener
{
	public LinearLayout stickLayout;
	public TextView likeNumText;
	public ImageView likeIcon;
	public TextView commentNumText;
	public ImageView commentIcon;
	public TextView shareNumText;
	public ImageView shareIcon;
	public CustomListView commentsList;
	public LinearLayout subscribeLayout;
	public ImageView labelIcon;

	private ArticleMarkList listInfo;
	private ArticleMarkList markInfo;
	private int position;
	
	/**
	 * Local like state, set from markInfo.isLiked in refreshLikeState and flipped on each like tap
	 * before the request runs, so the icon and count change at once.
	 */
	private boolean liked = false;
	
	/**
	 * The three animators are created on the first tap of each button and reused after that.
	 */
	private AnimatorSet likeAnimator;
	private AnimatorSet commentAnimator;
	private AnimatorSet shareAnimator;
	
	private ArticleRequest markRequest;
	private BottomDialog operationMenu;
	/**
	 * Kept in a field so the dialog listener callbacks can read the type chosen when the menu was
	 * built; -1 means no menu.
	 */
	private int menuType = -1;
	
	private Context context;
	
	public ListItemBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Must run before bind or any click, since every other method uses these fields. It also
	 * registers this view as click listener for the label icon and the three count layouts.
	 */
	public void findViews(){
		stickLayout = (LinearLayout)findViewById(R.id.stick_layout_list_item_bottom);
		likeNumText = (TextView)findViewById(R.id.likeNum_textView_list_item_bottom);
		likeIcon = (ImageView)findViewById(R.id.likeNum_imageView_list_item_bottom);
		commentNumText = (TextView)findViewById(R.id.commentNum_textView_list_item_bottom);
		commentIcon = (ImageView)findViewById(R.id.commentNum_imageView_list_item_bottom);
		shareNumText = (TextView)findViewById(R.id.shareNum_textView_list_item_bottom);
		shareIcon = (ImageView)findViewById(R.id.shareNum_imageView_list_item_bottom);
		commentsList = (CustomListView)findViewById(R.id.comments_listView_list_item_bottom);
		subscribeLayout = (LinearLayout)findViewById(R.id.subscribe_layout_list_item_bottom);
		labelIcon = (ImageView)findViewById(R.id.label_imageView_list_item_bottom);
		labelIcon.setOnClickListener(this);
		
		findViewById(R.id.likeNum_layout_list_item_bottom).setOnClickListener(this);
		findViewById(R.id.commentNum_layout_list_item_bottom).setOnClickListener(this);
		findViewById(R.id.shareNum_layout_list_item_bottom).setOnClickListener(this);
		
	}
	
	/**
	 * When listInfo is null the call does nothing and the fields keep their earlier values.
	 * markInfo is dereferenced without a check, so it must be non-null whenever listInfo is.
	 */
	public void bind(ArticleMarkList listInfo, 
			ArticleMarkList markInfo, 
			boolean showSubscribe,
			int position){
		
		if (null!=listInfo) {
			this.listInfo = listInfo;
			this.markInfo = markInfo;
			this.position = position;
			
			if (markInfo.isStick) {
				stickLayout.setVisibility(VISIBLE);
			}else {
				stickLayout.setVisibility(GONE);
			}
			
			// A request object is built only when markId, entity id and creator openid are all
			// present. Otherwise it is set to null, and requestLike does nothing.
			if (!TextUtils.isEmpty(this.markInfo.markId)
					&& this.markInfo.entity != null
					&& !TextUtils.isEmpty(this.markInfo.entity.id)
					&& this.markInfo.creator != null
					&& !TextUtils.isEmpty(this.markInfo.creator.openid)) {
				markRequest = new ArticleRequest(context, this.markInfo.markId,
						this.markInfo.entity.id, "mark", this.markInfo.creator.openid);
			}else {
				markRequest = null;
			}
			
			refreshLikeState();
			
			refreshCommentNum();
			
			refreshShareNum();
			
			// For a subscribed list the label icon shows when permission is 1 or 2, or when the
			// current user created the mark. For an unsubscribed list the icon is hidden and
			// showSubscribe decides whether the subscribe prompt appears.
			if (1==listInfo.isSubscribe) {
				subscribeLayout.setVisibility(GONE);
				if (1==listInfo.permission || 2==listInfo.permission) {
					labelIcon.setVisibility(VISIBLE);
				}else {
					if (isOwner()) {
						labelIcon.setVisibility(VISIBLE);
					}else {
						labelIcon.setVisibility(GONE);
					}
				}
			}else {
				labelIcon.setVisibility(GONE);
				if (showSubscribe) {
					subscribeLayout.setVisibility(VISIBLE);
				}else {
					subscribeLayout.setVisibility(GONE);
				}
			}
			
			// The adapter is replaced only when there are comments. A null or empty list clears
			// the adapter on the list view.
			List<ArticleMarkComment> comments = markInfo.comments;
			if (null!=comments && comments.size()!=0) {
				ArticleMarkCommentAdapter adapter = new ArticleMarkCommentAdapter(context, comments);
				commentsList.setAdapter(adapter);
			}else {
				commentsList.setAdapter(null);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Each branch records a tracking event first, then shows a toast and shakes the icon when
		// offline, and acts only when listInfo.isSubscribe is nonzero.
		int id = v.getId();
		
			if (R.id.likeNum_layout_list_item_bottom== id) {
				UEDAgent.trackCustomKVEvent(context, "excerptCard_like_click", null,
						null);
				if (!NetworkUtil.isNetworkAvailable(context)) {
					ToastUtils.showToastRes(context, R.string.net_not_available);
					AnimUtil.shake(likeIcon, 0L);
					
				}else if (!LoginManager.isLoggedIn()) {
					// Like and share need a logged-in user, but comment does not.
					LoginManager.launchLoginForResult(context, 12);
				}else {
					if (null!=listInfo) {
						if (0!=listInfo.isSubscribe) {
							
							if (null==likeAnimator) {
								likeAnimator = AnimUtil.createScaleSet(likeIcon, 0.6f, 200L, 0L);
								likeAnimator.start();
							}else {
								// A tap during a running scale animation does not restart it, so
								// fast taps do not make the icon jump.
								if (!likeAnimator.isRunning()) {
									likeAnimator.start();
								}
							}
							
							if (!liked) {
								
								liked = true;
								likeIcon.setImageResource(R.mipmap.icon_zan_red);
								FloatTextView floatTV = new FloatTextView(context);
								floatTV.setText("+1");
								floatTV.show(likeIcon);
								
								//请求接口
								//点赞+1
								int likeNum = markInfo.likeNum;
								likeNum += 0==markInfo.isLiked ? 1 : 0;
								if (0==likeNum) {
									likeNum = 1;
								}
								String numFormat = ArticleHtmlHelper.formatCount(likeNum);
								likeNumText.setText(numFormat);
								
								requestLike(true);
								
							}else {
								
								liked = false;
								likeIcon.setImageResource(R.mipmap.like_home);
								//请求接口
								int likeNum = markInfo.likeNum;
								String numFormat = ArticleHtmlHelper.formatCount(likeNum - (0==markInfo.isLiked ? 0 : 1));
								likeNumText.setText(numFormat);
								
								requestLike(false);
								
							}
						}
					}
					
				}
				
			}else if (R.id.commentNum_layout_list_item_bottom == id) {
				UEDAgent.trackCustomKVEvent(context, "excerptCard_comment_click", null,
						null);
				if (!NetworkUtil.isNetworkAvailable(context)) {
					ToastUtils.showToastRes(context, R.string.net_not_available);
					AnimUtil.shake(commentIcon, 0L);
					
				}else {
					
					if (null!=listInfo) {
						if (0!=listInfo.isSubscribe) {
							if (null==commentAnimator) {
								commentAnimator = AnimUtil.createScaleSet(commentIcon, 0.6f, 200L, 0L);
								commentAnimator.start();
							}else {
								if (!commentAnimator.isRunning()) {
									commentAnimator.start();
								}
							}
							
							// Opens the mark detail only when the entity has a non-empty id. It
							// passes the entity title and id with the mark.
							if (null!=markInfo) {
								if (null!=markInfo.entity && !TextUtils.isEmpty(markInfo.entity.id)) {
									CommentActivity.startMarkDetail(context, markInfo, markInfo.entity.title, markInfo.entity.id, true);
								}
							}
							
						}
					}
					
				}
				
			}else if (R.id.shareNum_layout_list_item_bottom == id) {
				UEDAgent.trackCustomKVEvent(context, "excerptCard_share_click", null,
						null);
				if (!NetworkUtil.isNetworkAvailable(context)) {
					ToastUtils.showToastRes(context, R.string.net_not_available);
					AnimUtil.shake(shareIcon, 0L);
					
				}else if (!LoginManager.isLoggedIn()) {
					LoginManager.launchLoginForResult(context, 12);
				}else {
					if (null!=listInfo) {
						if (0!=listInfo.isSubscribe) {
							if (null==shareAnimator) {
								shareAnimator = AnimUtil.createScaleSet(shareIcon, 0.6f, 200L, 0L);
								shareAnimator.start();
							}else {
								if (!shareAnimator.isRunning()) {
									shareAnimator.start();
								}
							}
							
							share();
						}
					}
					
				}
				
			}else if (R.id.label_imageView_list_item_bottom == id) {
				// The operations menu is offered only for subscribed lists. Network and login are
				// not checked here.
				if (null!=listInfo && 0!=listInfo.isSubscribe) {
					showMenu();
				}
			}
		
	}
	
	/**
	 * Does nothing if bind could not build markRequest. The stored list position goes with the
	 * request.
	 */
	public void requestLike(boolean isLike){
		if (null!=markRequest && null!=markInfo) {
			int type = 2;
			markRequest.likeMarkWithPosition(isLike, markInfo, position, type);
		}
	}
	
	/**
	 * The shared link is ShareUrls.markUrl followed by the markId, so an empty markId means
	 * nothing is shared.
	 */
	private void share(){
		if (null!=markInfo && !TextUtils.isEmpty(markInfo.markId)) {
			String title = context.getString(R.string.article_detail_share);
			String markUrl = ShareUrls.markUrl + markInfo.markId;
			CommonShareActivity.launch(context, title, markUrl,
					33, 8, markInfo.markId);
		}
	}
	
	private void refreshLikeState(){
		if (null!=markInfo) {
			int likeNum = markInfo.likeNum;
			String numFormat = ArticleHtmlHelper.formatCount(likeNum);
			
			if (0==markInfo.isLiked) {
				likeIcon.setImageResource(R.mipmap.like_home);
				liked = false;
			}else {
				likeIcon.setImageResource(R.mipmap.icon_zan_red);
				liked = true;
			}
			
			likeNumText.setText(numFormat);
		}
	}
	
	private void refreshCommentNum(){
		if (null!=markInfo) {
			int num = markInfo.commentNum;
			String numFormat = ArticleHtmlHelper.formatCount(num);
			
			commentNumText.setText(numFormat);
		}
	}
	
	private void refreshShareNum(){
		if (null!=markInfo) {
			int num = markInfo.shareNum;
			String numFormat = ArticleHtmlHelper.formatCount(num);
			
			shareNumText.setText(numFormat);
		}
	}
	
	/**
	 * Called only from the menu, where showMenu has already checked that markInfo is non-null. It
	 * opens the move screen with the current list's id and type.
	 */
	private void moveMark(){
		if (null!=listInfo && !TextUtils.isEmpty(listInfo.listId)
				&& !TextUtils.isEmpty(markInfo.markId)) {
			RNShareToActivity.launch(context, listInfo.listId, listInfo.listType, markInfo.markId);
		}
	}
	
	/**
	 * Sends a signed delete request for the current user's openid and this markId. Failure shows a
	 * toast. A response with nonzero ret is ignored without any message.
	 */
	private void deleteMark(){
		if (null!=markInfo && !TextUtils.isEmpty(markInfo.markId)) {
			String openId = UserInfoUtil.getOpenId();
			String markId = markInfo.markId;
			
			Map<String, String> params = RequestParams.buildDeleteMarkParams(openId, markId);
			ApiClient.createService(ApiService.class)
			.deleteMark(SignUtil2.sign(context, params))
				.enqueue(new ResponseCallback<BaseEntity>() {

					@Override
					public void onFailure() {
						ToastUtils.showToastRes(context, R.string.delete_mark_failed);
					}

					@Override
					public void onResponse(BaseEntity response) {
						handleDeleteResult(response);
					}
					
					private void handleDeleteResult(BaseEntity entity){
						if (null!=entity && entity.ret == 0) {
							//需发通知更新列表
							ToastUtils.showToastRes(context, R.string.delete_mark_success);
							
							// On success it tells the mark list and the home screen to reload.
							// Both the update and the follow flags are set here, while setTop sets
							// only update.
							UpdateMarkListEvent updateMarkListEvent = new UpdateMarkListEvent();
							updateMarkListEvent.isSuccess = true;
							BusProvider.postUpdateMarkListEvent(updateMarkListEvent);
							
							HomeEvent updateEvent = new HomeEvent();
							updateEvent.isNeedToReloadUpdate=true;
							updateEvent.isNeedToReloadFollow=true;
							BusProvider.postHomeEvent(updateEvent);
							
						}
					};
				});
		}
	}
	
	/**
	 * If the list has no pinned mark yet, it pins at once. Otherwise it asks first, and uses a
	 * different message and yes/no labels when this mark is the pinned one. Only a confirm calls
	 * setTop.
	 */
	private void confirmSetTop(){
		if (null!=listInfo && !TextUtils.isEmpty(listInfo.listId) && null!=markInfo) {
			if (!listInfo.hasStick) {
				setTop();
			}else {
				String message = context.getString(R.string.set_top_message);
				String positiveBtn = context.getString(R.string.common_sure);
				String negativeBtn = context.getString(R.string.common_cancel);
				boolean isOneButton = true;
				boolean canCancel = true;
				boolean isGroup = true;
				
				if (markInfo.isStick) {
					message = context.getString(R.string.is_set_top);
					positiveBtn = context.getString(R.string.yes);
					negativeBtn = context.getString(R.string.no);
				}
				
				final UnsubscribeDialog dialog=
						new UnsubscribeDialog(this.context, message, "", positiveBtn, negativeBtn, isOneButton, canCancel, isGroup);
				dialog.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
					
					@Override
					public void onConfirm() {
						setTop();
					}

					@Override
					public void onCancel() {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
		
	}
	
	/**
	 * listInfo and markInfo must be non-null. A null topMarkId asks the server to unpin: a mark
	 * that is already pinned sends null, and an unpinned one sends its markId, or null if that is
	 * empty. For example, isStick false with markId "m" sends "m" and gives the pin toasts.
	 */
	public void setTop(){
		String openId = UserInfoUtil.getOpenId();
		String listId = listInfo.listId;
		final String topMarkId = markInfo.isStick?null:
			TextUtils.isEmpty(markInfo.markId)?null:markInfo.markId;
		
		Map<String, String> params = RequestParams.buildSetTopParams(openId, listId, topMarkId);
		ApiClient.createService(ApiService.class).setMarkListSticky(SignUtil2.sign(context, params))
				.enqueue(new ResponseCallback<BaseEntity>() {

					@Override
					public void onFailure() {
						if (!TextUtils.isEmpty(topMarkId)) {
							ToastUtils.showToastRes(context, R.string.set_top_failed);
						}else {
							ToastUtils.showToastRes(context, R.string.cancel_top_failed);
						}
					}

					@Override
					public void onResponse(BaseEntity response) {
						handleSetTopResult(response);
					}
					
					private void handleSetTopResult(BaseEntity entity){
						// Counts as success when ret is 0. The choice between pin and unpin toast
						// follows topMarkId.
						if (null!=entity && entity.ret == 0) {
							//需发通知更新列表
							if (!TextUtils.isEmpty(topMarkId)) {
								ToastUtils.showToastRes(context, R.string.set_top_success);
								UEDAgent.trackCustomKVEvent(context, "listCircle_information_setTop_click", null, null);
							}else {
								ToastUtils.showToastRes(context, R.string.cancel_top_success);
								UEDAgent.trackCustomKVEvent(context, "listCircle_information_cancelTop_click", null, null);
							}
							UpdateMarkListEvent updateMarkListEvent = new UpdateMarkListEvent();
							updateMarkListEvent.isSuccess = true;
							BusProvider.postUpdateMarkListEvent(updateMarkListEvent);
							
							HomeEvent updateEvent = new HomeEvent();
							updateEvent.isNeedToReloadUpdate=true;
							updateEvent.isNeedToReloadFollow=false;
							BusProvider.postHomeEvent(updateEvent);
						}
						
					};
				});
	}
	
	/**
	 * True only when the stored openid and the creator's openid are both non-empty and equal. A
	 * missing creator gives false.
	 */
	private boolean isOwner(){
		boolean isOwner = false;
		
		if (null!=markInfo) {
			String openId = UserInfoUtil.getOpenId();
			if (!TextUtils.isEmpty(openId) && markInfo.creator != null
					&& !TextUtils.isEmpty(markInfo.creator.openid)) {
				isOwner = openId.equals(markInfo.creator.openid);
			}
		}
		
		return isOwner;
	}
	
	/**
	 * Maps list permission, ownership and pin state to a menu layout. With permission 1 or 2 an
	 * owner gets 4, or 5 if pinned. Others get 0 or 1 under permission 1, and 2 or 3 under
	 * permission 2. Any other permission gives -1. For example, permission 2, not owner, pinned
	 * gives 3; odd types always mean the mark is pinned.
	 */
	private int getMenuType(){
		int type = -1;
		
		if (null!=listInfo && null!=markInfo) {
			int permission = listInfo.permission;
			if (1==permission) {
				if (isOwner()) {
					if (markInfo.isStick) {
						type = 5;
					}else {
						type = 4;
					}
				}else {
					if (markInfo.isStick) {
						type = 1;
					}else {
						type = 0;
					}
				}
			}else if (2==permission) {
				if (isOwner()) {
					if (markInfo.isStick) {
						type = 5;
					}else {
						type = 4;
					}
				}else {
					if (markInfo.isStick) {
						type = 3;
					}else {
						type = 2;
					}
				}
			}
			
		}
		
		return type;
	}
	
	private void showMenu(){
		if (null!=listInfo && null!=markInfo) {
			menuType = getMenuType();
			// Types 0 and 1 offer only the pin label next to an empty first label. Types 2 and 3
			// add delete. Types 4 and 5 add move. The pin label reads "cancel" for odd types.
			if (-1!=menuType) {
				if (0==menuType) {
					operationMenu = new BottomDialog(context, BottomDialog.MODE_DELETE_ONLY, "", context.getString(R.string.set_top));
				}else if (1==menuType) {
					operationMenu = new BottomDialog(context, BottomDialog.MODE_DELETE_ONLY, "", context.getString(R.string.cancel_top));
				}else if (2==menuType) {
					operationMenu = new BottomDialog(context, BottomDialog.MODE_DEFAULT, 
							context.getString(R.string.set_top),
							context.getString(R.string.delete_mark));
				}else if (3==menuType) {
					operationMenu = new BottomDialog(context, BottomDialog.MODE_DEFAULT, 
							context.getString(R.string.cancel_top),
							context.getString(R.string.delete_mark));
				}else if (4==menuType) {
					operationMenu = new BottomDialog(context, BottomDialog.MODE_FULL, 
							context.getString(R.string.move_mark),
							context.getString(R.string.delete_mark),
							context.getString(R.string.set_top));
				}else if (5==menuType) {
					operationMenu = new BottomDialog(context, BottomDialog.MODE_FULL, 
							context.getString(R.string.move_mark),
							context.getString(R.string.delete_mark),
							context.getString(R.string.cancel_top));
				}
				
				// Each callback dismisses the dialog first and then routes by menuType. onDelete
				// pins for types 0 and 1 and deletes for 2 to 5. onCopy pins for 2 and 3, moves
				// for 4 and 5, and does nothing for 0 and 1. onStick pins only for 4 and 5.
				operationMenu.setListener(new BottomDialog.BottomDialogListener() {
					
					@Override
					public void onStick() {
						operationMenu.dismiss();
						if (4==menuType) {
							confirmSetTop();
						}else if (5==menuType) {
							confirmSetTop();
						}
					}
					
					@Override
					public void onDelete() {
						operationMenu.dismiss();
						
						if (0==menuType) {
							confirmSetTop();
						}else if (1==menuType) {
							confirmSetTop();
						}else if (2==menuType) {
							deleteMark();
						}else if (3==menuType) {
							deleteMark();
						}else if (4==menuType) {
							deleteMark();
						}else if (5==menuType) {
							deleteMark();
						}
						
					}
					
					@Override
					public void onCopy() {
						operationMenu.dismiss();
						
						if (0==menuType) {
						}else if (1==menuType) {
						}else if (2==menuType) {
							confirmSetTop();
						}else if (3==menuType) {
							confirmSetTop();
						}else if (4==menuType) {
							moveMark();
						}else if (5==menuType) {
							moveMark();
						}
						
					}
				});
			}
			
		}
	}
}
