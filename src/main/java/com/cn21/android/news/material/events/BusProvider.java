/*
 * Gives the whole app one static Otto event bus, wrapped in MainThreadBus, so screens can exchange
 * this package's event objects without holding references to each other. Receivers call register
 * with an object whose @Subscribe methods take an event type, and call unregister when done. Each
 * static helper either posts the object it is handed or builds a new one from its arguments and
 * posts it. Otto picks receivers by the posted object's class, so what reaches a subscriber
 * depends only on the type posted, not on which helper was used. setRedPoint is the one helper
 * that also posts to a second bus, through EventBusHelper.
 */
package com.cn21.android.news.material.events;

import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.MaterialEvent2;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.ArticleMarkRes;
import com.cn21.android.news.model.ArticleRelatedInfoRes;
import com.cn21.android.news.model.AuthEvent;
import com.cn21.android.news.model.DeleteMarkDataEntity;
import com.cn21.android.news.model.ImageBean;
import com.cn21.android.news.model.ShareEvent;
import com.cn21.android.news.model.SpecialFollowEvent;
import com.squareup.otto.Bus;

public final class BusProvider {

	/**
	 * Created once when the class loads and shared by every caller, so all posts, registrations
	 * and unregistrations meet on this single instance.
	 */
	private static final MainThreadBus BUS = new MainThreadBus(new Bus());

	/**
	 * Private so the class is used only through its static methods.
	 */
	private BusProvider() {
		// No instances.
	}

	public static void setRNLoadCompleteEvent(RNLoadEvent event) {
		BUS.post(event);
	}

	/**
	 * Posts a bare Boolean, so any subscriber that takes Boolean receives it; true or false is
	 * passed through unchanged.
	 */
	public static void reloadHomePageEvent(Boolean isReload) {
		BUS.post(isReload);
	}

	public static void publishBindEvent(BindEvent bindEvent) {
		BUS.post(bindEvent);
	}

	public static void login(UserInfoEvent event) {
		BUS.post(event);
	}

	public static void flowCon(FlowConEvent event) {
		BUS.post(event);
	}

	/**
	 * Builds a fresh PurchaseKcoinEvent on every call, so each post carries only this purchase's
	 * result and coin count.
	 */
	public static void purchaseKcoin(boolean isSuccess, int kcoin) {

		PurchaseKcoinEvent purchaseKcoinEvent = new PurchaseKcoinEvent();
		purchaseKcoinEvent.isSuccess = isSuccess;
		purchaseKcoinEvent.kcoinAmount = kcoin;
		BUS.post(purchaseKcoinEvent);
	}


	/**
	 * Posts a ShareEvent from the model package, filled with the article id alone.
	 */
	public static void share(String articleId) {
		ShareEvent shareEvent = new ShareEvent();
		shareEvent.articleId = articleId;
		BUS.post(shareEvent);
	}

	public static void payBack(boolean isSuccess) {
		PayBackEvent event = new PayBackEvent();
		event.isSuccess = isSuccess;
		BUS.post(event);
	}

	/**
	 * Unlike payBack, posts the caller's event as it is, so cardId and discount can travel with
	 * the result.
	 */
	public static void payBack2(PayBackEvent event) {
		BUS.post(event);
	}

	public static void setCommentEvent(CommentEvent commentEvent) {
		BUS.post(commentEvent);
	}

	public static void postUpdateMarkListEvent(UpdateMarkListEvent updateMarkListEvent) {
		BUS.post(updateMarkListEvent);
	}

	public static void postDeleteMarkListEvent(DeleteMarkListEvent deleteMarkListEvent) {
		BUS.post(deleteMarkListEvent);
	}

	public static void postMainTabEvent(MainTabEvent mainTabEvent) {
		BUS.post(mainTabEvent);
	}


	public static void setMarkData(ArticleMarkList markListRes) {
		BUS.post(markListRes);
	}

	public static void setArticleMarkRes(ArticleMarkRes articleMarkRes) {
		BUS.post(articleMarkRes);
	}

	public static void deleteMarkDataEntity(DeleteMarkDataEntity deleteMarkDataEntity) {
		BUS.post(deleteMarkDataEntity);
	}

	public static void postHomeEvent(HomeEvent homeEvent) {
		BUS.post(homeEvent);
	}

	public static void postLikeEvent(LikeEvent likeEvent) {
		BUS.post(likeEvent);
	}

	public static void postLoginEvent(LoginEvent loginEvent) {
		BUS.post(loginEvent);
	}

	public static void setMarkDataAll(ArticleRelatedInfoRes articleRelatedInfoRes) {
		BUS.post(articleRelatedInfoRes);
	}

	/**
	 * isFollow is an int code, passed through unchanged rather than turned into a boolean.
	 */
	public static void follow(boolean isRefresh, String userOpenId, int isFollow, String pageFlag) {
		FollowEvent followEvent = new FollowEvent();
		followEvent.pageFlag = pageFlag;
		followEvent.isFollow = isFollow;
		followEvent.isRefresh = isRefresh;
		followEvent.userOpenId = userOpenId;
		BUS.post(followEvent);
	}

	public static void chooseMarkEvent(String listId, String listName, int listType, String markId) {
		ChooseMarkEvent chooseMarkEvent = new ChooseMarkEvent();
		chooseMarkEvent.listId = listId;
		chooseMarkEvent.listName = listName;
		chooseMarkEvent.markId = markId;
		chooseMarkEvent.listType = listType;
		BUS.post(chooseMarkEvent);
	}

	public static void weixinLoginEvent(boolean loginSuccess) {
		WeixinLoginSuccess weixinLoginSuccess = new WeixinLoginSuccess();
		weixinLoginSuccess.loginSuccess = loginSuccess;
		BUS.post(weixinLoginSuccess);
	}

	public static void publishSuccessEvent(boolean publishSuccess) {
		PublishEvent publishEvent = new PublishEvent();
		publishEvent.publishSuccess = publishSuccess;
		BUS.post(publishEvent);
	}

	/**
	 * Takes no caller data: id is always 1, so the event works as a plain request signal.
	 */
	public static void getMarkEvent() {
		GetMarkEvent getMarkEvent = new GetMarkEvent();
		getMarkEvent.id = 1;
		BUS.post(getMarkEvent);
	}

	public static void setMarkEvent(String markJson) {
		SetMarkEvent setMarkEvent = new SetMarkEvent();
		setMarkEvent.markJson = markJson;
		BUS.post(setMarkEvent);
	}

	/**
	 * Posts an ImageBean, not an event class of this package, so receivers must subscribe to
	 * ImageBean to get the picked image.
	 */
	public static void setChooseImageEvent(String picUrl, String imgType) {
		ImageBean imageBean = new ImageBean();
		imageBean.picUrl = picUrl;
		imageBean.imgType = imgType;
		BUS.post(imageBean);
	}

	public static void chooseArticleEvent(String articleId, String articleTitle) {
		ChooseArticleEvent chooseArticleEvent = new ChooseArticleEvent();
		chooseArticleEvent.articleTitle = articleTitle;
		chooseArticleEvent.articleId = articleId;
		BUS.post(chooseArticleEvent);
	}

	/**
	 * hasRead is always set to true; no helper here posts an unread state.
	 */
	public static void markRead(String id, int position, int viewId) {
		MarkReadEvent markReadEvent = new MarkReadEvent();
		markReadEvent.id = id;
		markReadEvent.position = position;
		markReadEvent.hasRead = true;
		markReadEvent.viewId = viewId;
		BUS.post(markReadEvent);
	}

	public static void specialFollow(String userOpenId, int specialFollow, String pageFlag) {
		SpecialFollowEvent specialFollowEvent = new SpecialFollowEvent();
		specialFollowEvent.pageFlag = pageFlag;
		specialFollowEvent.isSpecialFollow = specialFollow;
		specialFollowEvent.userOpenId = userOpenId;
		BUS.post(specialFollowEvent);
	}

	public static void setToCashEvent(ToCashEvent toCashEvent) {
		BUS.post(toCashEvent);
	}

	public static void publishAuthEvent(AuthEvent event) {
		BUS.post(event);
	}

	public static void setChatEvent(ChatEvent event) {
		BUS.post(event);
	}

	/**
	 * Otto receivers get the whole RedPointEvent first; the second bus then gets only the
	 * location, so its receivers learn where the dot is but not showType.
	 */
	public static void setRedPoint(RedPointEvent event) {
		BUS.post(event);
		// The main screen refreshes its red points on MaterialEvent2, whose types are these locations.
		MaterialEvent2 point = new MaterialEvent2();
		point.type = event.location;
		EventBusHelper.post(point);
	}

	public static void register(Object o) {
		BUS.register(o);

	}

	/**
	 * Otto throws IllegalArgumentException for an object that is not registered, so pair each call
	 * with an earlier register.
	 */
	public static void unregister(Object o) {
		BUS.unregister(o);

	}
}
