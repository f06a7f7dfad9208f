/*
 * Lists social-network friends with nickname, invite status, site badge and a round avatar.
 * getView binds a recycled row through its ViewHolder, then calls seekImgCache. When a cache file
 * named by the MD5 of the picture URL exists, the avatar is shown from it; otherwise the picture
 * is cleared and a download queued through DownLoadImageAgent. When the download finishes,
 * n_listener reads the cached file and posts the rounded bitmap to the activity's handler, but
 * only while the row's picture view still carries that URL as its tag. The callback casts the held
 * activity to SinaFriendActivity, so the adapter must be built with one.
 */
package com.cn21.android.news.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.SinaFriendActivity;
import com.cn21.android.news.business.DownLoadImageAgent;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.listener.ClientDownloadImageFeedbackListener;
import com.cn21.android.news.entity.WeiboFriend;
import com.cn21.android.news.helper.DownloadFiles;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.ImgUtils;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SecurityUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 
 * 处理邀请好友列表界面
 * 此界面包含的listview的adapter
 */
public class InviteFriendListAdapter extends BaseAdapter{
	
	private boolean isNightMode = false;
	/**
	 * Held weakly; getView returns null and the download callback does nothing once the activity
	 * is gone.
	 */
	private WeakReference<Activity> contextRef;
	/**
	 * The caller's list is held by reference, not copied, so its changes show after
	 * notifyDataSetChanged.
	 */
	private List<WeiboFriend> mList; 
	
	public InviteFriendListAdapter(List<WeiboFriend> list, Activity context){
		mList = list;
		contextRef = new WeakReference<Activity>(context);
		// Night mode is read once here; a later change to the preference takes effect only in a
		// new adapter.
		isNightMode = new Preferences(context).getBoolean(R.string.pref_key_nightMode, false);
	}
	
	private ClientDownloadImageFeedbackListener n_listener = new ClientDownloadImageFeedbackListener(){

		@Override
		public void onProgressChange(DownloadFiles.DownloadObject obj) {
		}

		@Override
		public void onDownloadFinish(final DownloadFiles.DownloadObject obj) {
			// The cache file name is the MD5 of the download URL, the same rule seekImgCache uses,
			// so both look in the same place.
			String fileName = SecurityUtil.md5(obj.fileDownUrl);
			Context context = AppApplication.getAppContext();
			if (FileSystemUtil.fileIsExist(ClientUtil.getHTML5CacheImageDir(context).getAbsolutePath(), fileName)) {
				String imagePath = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(), fileName);
				// Only the view update is posted to the activity's handler; this decoding runs on
				// whatever thread calls onDownloadFinish.
				final Drawable loadImg = Drawable.createFromPath(imagePath);
				if (loadImg != null){

					final BitmapDrawable bd = (BitmapDrawable) loadImg;
					final Bitmap imgBitmap = bd.getBitmap();
					final SinaFriendActivity app = (SinaFriendActivity)contextRef.get();
					if (app != null){
						// Rows are recycled, so by the time a download ends its holder may show
						// another friend; comparing the tag with the URL drops results for rows
						// that have moved on.
						if (obj.invite_holder.userPic != null
								&& obj.fileDownUrl.equals(obj.invite_holder.userPic.getTag())) {
							app.getHandler().post(new Runnable() {
								@Override
								public void run() {
									obj.invite_holder.userPic.setImageBitmap(ImgUtils.toRoundBitmap(imgBitmap));
									// Clearing the tag marks the row as no longer waiting for this
									// URL.
									obj.invite_holder.userPic.setTag("");
								}
							});
						}
					}
				}
			}
		}
	};
	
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
		return position;
	}

	/**
	 * Get a View that displays the data at the specified position in the data set. You can either create a View to display the data described by an adapter or
	 * you can get an existing View that has already been created.
	 * 
	 * @return A View corresponding to the data at the specified position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Context mContext = contextRef.get();
		if(mContext == null){
			// With the activity gone there is nothing to inflate from, so no row view is returned.
			return null;
		}
		View view = convertView;
		ViewHolder holder;
		// A new row is inflated and its views cached in a holder only when the list has none to
		// recycle.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.invite_friend_item, null);
			holder.userNick = (TextView) view.findViewById(R.id.friend_nick);
			holder.userPic = (ImageView) view.findViewById(R.id.friend_pic);
			holder.inviteTV = (TextView)view.findViewById(R.id.invite_friend_txt);
			holder.sitePic = (ImageView) view.findViewById(R.id.site_pic);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		WeiboFriend wf = mList.get(position);
		
		holder.userNick.setText(wf.nickName);
		
		// invited equal to 1 shows the invited label; any other value shows the invite prompt in a
		// different colour.
		if(wf.invited == 1){
			holder.inviteTV.setText("已邀请");
			holder.inviteTV.setTextColor(AppApplication.getAppContext().getResources().getColor(R.color.user_info_des));
		}else{
			holder.inviteTV.setText("邀请");
			holder.inviteTV.setTextColor(AppApplication.getAppContext().getResources().getColor(R.color.site_binded_txt_color));
		}
		// Any other site value leaves sitePic with whatever image the recycled row had before.
		if("sina".equals(wf.site)){//新浪微博
			holder.sitePic.setImageResource(R.drawable.sina_02);
		}else if("qqWeibo".equals(wf.site)){//qq
			holder.sitePic.setImageResource(R.drawable.qq_02);
		}
		
		ImageView divider = (ImageView) view.findViewById(R.id.divider);
		RelativeLayout invite_friend = (RelativeLayout) view.findViewById(R.id.invite_friend);
		// Night colours are applied only in night mode; day rows keep the layout defaults, which
		// holds because the flag is fixed for the adapter's whole life.
		if (isNightMode) {
			divider.setBackgroundColor(mContext.getResources().getColor(R.color.nav_divider));
			invite_friend.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.nav_column_style));
			holder.userNick.setTextColor(mContext.getResources().getColor(R.color.night_news_list_title));
		}

		seekImgCache(wf,holder);
		return view;
	}

	/**
	 * 
	 * @Description:ViewHolder
	 *
	 */
	public class ViewHolder {
		ImageView userPic;
		TextView userNick;
		TextView inviteTV;        //邀请标签
		ImageView sitePic;      //站点标签
	}

	private void asycLoadImg(WeiboFriend wf,ViewHolder holder) {

		// onDownloadFinish compares against this tag, so it is set before the download is queued.
		holder.userPic.setTag(wf.picUrl);

		// The picture URL serves as download URL, file name and key alike, and the holder travels
		// with the object so the callback can reach the row.
		DownloadFiles.DownloadObject downloadObj = new DownloadFiles.DownloadObject();
		downloadObj.fileDownUrl = wf.picUrl;
		downloadObj.fileName = wf.picUrl;
		downloadObj.key = wf.picUrl;
		downloadObj.listener = n_listener;
		downloadObj.invite_holder = holder;
		// Download objects, put in the queue
		DownLoadImageAgent.getInstance().doDownload(downloadObj, n_listener);
	}

	public void seekImgCache(WeiboFriend wf,ViewHolder holder) {

		// Same MD5 naming as onDownloadFinish, so a finished download is found here on the next
		// bind.
		String fileName = SecurityUtil.md5(wf.picUrl);
		Context context = AppApplication.getAppContext();
		if (FileSystemUtil.fileIsExist(ClientUtil.getHTML5CacheImageDir(context).getAbsolutePath(), fileName)) {
			String imagePath = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(), fileName);
			// Clearing the tag on a cache hit stops an earlier pending download for this row from
			// overwriting the avatar.
			holder.userPic.setTag("");
			Drawable loadImg = Drawable.createFromPath(imagePath);
			if (loadImg != null) {
				BitmapDrawable bd = (BitmapDrawable) loadImg;
				Bitmap imgBitmap = bd.getBitmap();
				holder.userPic.setImageBitmap(ImgUtils.toRoundBitmap(imgBitmap));
			}
		} else {
			// The picture is blanked so a recycled row does not show the previous friend's avatar
			// while the download runs.
			holder.userPic.setImageBitmap(null);
			asycLoadImg(wf,holder);
		}
	}
	
}
