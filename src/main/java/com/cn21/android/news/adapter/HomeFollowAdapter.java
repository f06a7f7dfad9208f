/*
 * Shows the user's followed entries in a recycler view, with a header row giving friend and follow
 * counts and two row layouts chosen by view type. setFollowData replaces the list and
 * appendEntities adds to it, and each reports the change so the rows rebind. Binding fills the
 * avatar, name, pay icon and an update line, then wires popup menus through the presenter. The
 * menu buttons call the FollowActionListener or the presenter with the row's data index.
 * setLoggedIn must run before setFollowData so that an empty list is handled by the current login
 * state.
 */
package com.cn21.android.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.holder2.FollowItemHolder;
import com.cn21.android.news.adapter.holder2.FollowSectionHolder;
import com.cn21.android.news.manage.common.HomeFollowPresenter;
import com.cn21.android.news.model.BaseItemEntity;
import com.cn21.android.news.model.HomeUserFollowItemEntity;
import com.cn21.android.news.ui.mine.MyFollowActivity;
import com.cn21.android.news.ui.mine.RNFollowActivity;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.ImageLoaderUtils;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.ued.apm.util.UEDAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我关注的Adapter
 * 包含珂圈列表Entity,舰图列表Entity
 * 展示珂圈舰图列表
 * 对珂圈舰图操作 : push , favorit(设置特别关注) , 取关
 */
public class HomeFollowAdapter extends BaseCardAdapter {

	/**
	 * Receives push-switch, remove and special-concern toggles. It is read only inside menu
	 * clicks, so it may be set after binding but must be set before any menu button is pressed.
	 */
	private HomeFollowAdapter.FollowActionListener mFollowActionListener;

	/**
	 * Handed to each holder when it is created, so a later setListener call reaches only holders
	 * created after it.
	 */
	private BaseCardAdapter.OnItemClickListener listener;

	private Context context;

	private List<HomeUserFollowItemEntity> mEntities;

	/**
	 * Counts shown in the header text; only setFollowData sets them.
	 */
	private int friendCount;
	private int followCount;
	/**
	 * Login state pushed by the presenter with each loaded list.
	 */
	private boolean loggedIn;
	/**
	 * Presenter that shows and dismisses the popup menu and asks the user to confirm an unfollow.
	 */
	private HomeFollowPresenter menuManager;

	@Override public BaseItemEntity getItem(int position) {
		return getEntity(position);
	}

	public HomeFollowAdapter(Context context, HomeFollowPresenter manager) {
		super(context);
		this.context = context;
		menuManager = manager;
		// The list starts empty and is never replaced, so getEntities hands out the live list that
		// setFollowData and appendEntities change.
		mEntities = new ArrayList<HomeUserFollowItemEntity>();
	}

	@Override public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		// 65282: item with section header, otherwise common item
		if (viewType == 65282) {
			View view = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.fragment_home_follow_item_with_header, viewGroup, false);
			viewHolder = new FollowSectionHolder(context, view, listener);
		} else {
			View view = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.fragment_home_follow_common_item, viewGroup, false);
			viewHolder = new FollowItemHolder(context, view, listener);
		}
		return viewHolder;
	}

	/**
	 * Formats the counts from the last setFollowData call into the header string; e.g. 3 friends
	 * and 12 follows pass "3" and "12" as its two arguments. A tap is tracked first and then opens
	 * the follow list with argument 1.
	 */
	@Override public void bindHeader(RecyclerView.ViewHolder holder, int headerPos) {
		((TextView)holder.itemView.findViewById(R.id.follow_friends_number_text))
				.setText(context.getString(R.string.home_follow_header_friends_count,
						friendCount + "", followCount + ""));
		((LinearLayout)holder.itemView.findViewById(R.id.layout)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				UEDAgent.trackCustomKVEvent(context, "home_follow_allFriends_click", null, null);
				// 全部好友
				MyFollowActivity.start(context, 1);
			}
		});
	}

	@Override public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Dispatches by holder class rather than by view type, since createItemViewHolder ties
		// each view type to one holder class.
		if(viewHolder instanceof FollowItemHolder){
			bindCommonItem((FollowItemHolder)viewHolder, position);
		} else if (viewHolder instanceof FollowSectionHolder) {
			bindHeaderItem((FollowSectionHolder)viewHolder, position);
		}
	}

	private void bindHeaderItem(FollowSectionHolder holder, int position) {
		// The adapter position is turned into an index into mEntities before the lookup. That
		// index, not the adapter position, is what later reaches the menu callbacks.
		final int pos = getDataPosition(position);
		HomeUserFollowItemEntity entity = mEntities.get(pos);
		if(entity!=null) {
			setAvatar(holder, entity.avatar, entity.itemType);
			setItemName(holder, entity.itemName, entity.itemType);

			bindEntity(holder, 65282, pos);

			holder.itemView.setTag(entity);
		}
	}

	private void bindCommonItem(FollowItemHolder holder, int position) {
		// With no entities, nothing is bound.
		if (countItems() != 0) {
			final int pos = getDataPosition(position);
			HomeUserFollowItemEntity entity = mEntities.get(pos);
			if (entity != null) {
				bindEntity(holder, 65281, pos);

				holder.itemView.setTag(entity);
			}
		}
	}

	/**
	 * itemType 2 loads the avatar from the url and shows the more icon. Types 0, 1 and 4 set a
	 * fixed icon and hide the more icon. Any other type changes neither, so a recycled row keeps
	 * its previous image.
	 */
	private void setAvatar(FollowSectionHolder holder, String url, int itemType){
		if (itemType == 2) {
			ImageLoaderUtils.loadHeaderImage(mContext, url, holder.sectionImage);
			holder.sectionMoreImage.setVisibility(View.VISIBLE);
		} else if (itemType == 1) {
			holder.sectionImage.setImageResource(R.mipmap.home_follow_circle_icon);
			holder.sectionMoreImage.setVisibility(View.GONE);
		} else if (itemType == 0) {
			holder.sectionImage.setImageResource(R.mipmap.home_follow_listing_icon);
			holder.sectionMoreImage.setVisibility(View.GONE);
		} else if (itemType == 4) {
			holder.sectionImage.setImageResource(R.mipmap.icon_car);
			holder.sectionMoreImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Only itemType 2 shows the entity's own name. Types 0, 1 and 4 use fixed strings, and any
	 * other type leaves the text unchanged.
	 */
	private void setItemName(FollowSectionHolder holder, String name, int itemType) {
		if (itemType == 2) {
			holder.sectionNameView.setText(name);
		} else if (itemType == 0) {
			holder.sectionNameView.setText(R.string.list);
		} else if (itemType == 1) {
			holder.sectionNameView.setText(R.string.circle);
		} else if (itemType == 4) {
			holder.sectionNameView.setText(R.string.already_buy);
		}
	}

	/**
	 * Binds one entity, found by its data index, into either kind of holder: avatar image, pay
	 * icon, name, update line and the more-menu. The listeners capture position and entity as they
	 * are at bind time, so a menu action reports the index the row had when it was last bound.
	 */
	private void bindEntity(final RecyclerView.ViewHolder holder, int type, final int position) {
		if (type == 65282) {
			final FollowSectionHolder sectionHolder = (FollowSectionHolder)holder;
			final HomeUserFollowItemEntity entity = mEntities.get(position);
			ImageLoaderUtils.loadImage(mContext, entity.imgUrl, sectionHolder.avatarImage);

			// A payType of 0 hides the pay icon; any other value shows it.
			if(entity.payType == 0) {
				sectionHolder.payImage.setVisibility(View.GONE);
			} else {
				sectionHolder.payImage.setVisibility(View.VISIBLE);
			}

			sectionHolder.nicknameView.setText(entity.listName);

			// For example, markNum 5 yields "5篇，", then the relative time of lastUpdateTime, then
			// "更新".
			String hintUpdate = entity.markNum + "篇，" + AppUtils.formatRelativeTime(entity.lastUpdateTime) + "更新";
			sectionHolder.updateView.setText(hintUpdate);
			sectionHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UEDAgent.trackCustomKVEvent(context, "home_follow_moreMenus_click", null, null);
					// The third argument marks the current state from pushSwitch being 1. The
					// first button calls onPushSwitch and the second calls onRemove, and both then
					// dismiss the popup.
					menuManager.showPopupWindow(context, sectionHolder.moreLayout, entity.pushSwitch == 1, 0, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mFollowActionListener.onPushSwitch(position);
							menuManager.dismissPopupWindow();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mFollowActionListener.onRemove(position);

							menuManager.dismissPopupWindow();
						}
					});
				}
			});
			// Only itemType 2 rows wire the image, the name and the more icon. Rows of other types
			// drop the image and name listeners a recycled type-2 row left behind.
			if (entity.itemType == 2) {
				sectionHolder.sectionImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The image and the name both open the followed user's page by openid.
						RNFollowActivity.launch(mContext, entity.openid);
					}
				});
				sectionHolder.sectionNameView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RNFollowActivity.launch(mContext, entity.openid);
					}
				});
				sectionHolder.sectionMoreImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This popup takes its state from isSpecConcern being 1. Its first button
						// toggles special concern through the listener, while the second asks the
						// presenter to confirm the unfollow rather than removing the row at once.
						menuManager.showPopupWindow(context, sectionHolder.sectionMoreImage, entity.isSpecConcern == 1, 2, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mFollowActionListener.onSpecConcernToggle(position);
								menuManager.dismissPopupWindow();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								menuManager.confirmUnfollow(position);
								menuManager.dismissPopupWindow();
							}
						});
					}
				});
			} else {
				sectionHolder.sectionImage.setOnClickListener(null);
				sectionHolder.sectionNameView.setOnClickListener(null);
			}

		} else {
			// Common rows repeat the section binding without the section avatar and name. Their
			// menu is attached to moreLayoutCopy and sends no tracking event.
			final FollowItemHolder itemHolder = (FollowItemHolder)holder;
			final HomeUserFollowItemEntity entity = mEntities.get(position);

			ImageLoaderUtils.loadImage(mContext, entity.imgUrl, itemHolder.avatarImage);

			if (entity.payType == 0) {
				itemHolder.payImage.setVisibility(View.GONE);
			} else {
				itemHolder.payImage.setVisibility(View.VISIBLE);
			}

			itemHolder.nicknameView.setText(entity.listName);

			String hintUpdate = entity.markNum + "篇，" + AppUtils.formatRelativeTime(entity.lastUpdateTime) + "更新";
			itemHolder.updateView.setText(hintUpdate);
			itemHolder.moreLayoutCopy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menuManager.showPopupWindow(context, itemHolder.moreLayoutCopy, entity.pushSwitch == 1, 0, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mFollowActionListener.onPushSwitch(position);
							menuManager.dismissPopupWindow();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mFollowActionListener.onRemove(position);

							menuManager.dismissPopupWindow();
						}
					});
				}
			});

		}

	}

	/**
	 * mEntities is assigned once in the constructor, so this is the list size.
	 */
	@Override public int countItems() {
		return mEntities == null ? 0 : mEntities.size();
	}

	public HomeUserFollowItemEntity getEntity(int position) {
		// An empty list yields null for any position; a non-empty list throws for an out-of-range
		// position.
		if (mEntities == null || mEntities.size() <= 0) return null;
		return mEntities.get(position);
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	/**
	 * The counts are stored first, so the header shows them on its next bind even when the list
	 * itself is left alone.
	 */
	public void setFollowData(int friends, int follows, List<HomeUserFollowItemEntity> entities) {
		friendCount = friends;
		followCount = follows;
		// With a null or empty list, a logged-in user keeps the rows already shown and no change
		// is reported; only a logged-out user gets the list cleared.
		if (entities == null || entities.size() == 0) {// 没有关注任何珂圈,舰图,显示空页面
			if (!loggedIn) {// 未登录
				mEntities.clear();
				notifyDataSetChanged();
			}

		} else { // 已关注珂圈,舰图
			mEntities.clear();
			mEntities.addAll(entities);

			notifyDataSetChanged();
		}
	}

	/**
	 * A null argument throws. One insertion is reported for each new row, starting at the first.
	 * The position shifts by one when a header precedes the data, e.g. 10 existing entities plus a
	 * header and 3 new ones gives notifyItemRangeInserted(11, 3).
	 */
	public void appendEntities(List<HomeUserFollowItemEntity> entities) {
		// The old size is read before addAll so that it marks where the new rows start.
		int pos = mEntities.size();

		mEntities.addAll(entities);

		notifyItemRangeInserted(pos + (hasHeader() ? 1 : 0), entities.size());
	}

	@Override public void setListener(BaseCardAdapter.OnItemClickListener listener) {
		this.listener = listener;
	}

	public HomeUserFollowItemEntity getLastEntity() {
		// Throws on an empty list.
		return mEntities.get(mEntities.size()-1);
	}

	public List<HomeUserFollowItemEntity> getEntities() {
		return mEntities;
	}

	public void setActionListener(HomeFollowAdapter.FollowActionListener actionListener) {
		mFollowActionListener = actionListener;
	}

	/**
	 * Each callback gets the data index captured when the row was bound.
	 */
	public interface FollowActionListener {
		void onRemove(int position);
		void onPushSwitch(int position);
		void onSpecConcernToggle(int position);
	}
}
