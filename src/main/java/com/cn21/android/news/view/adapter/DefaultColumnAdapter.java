/*
 * Lists navigation columns, each row showing a title and an icon. Rows reuse their holder through
 * the view tag. Two titles get built-in drawables, and every other column's icon is looked up
 * through DownLoadImageUtil by its thumbnail URL. A shared download listener decodes cached files
 * by the MD5 of their URL, then posts to the activity's handler to set the icon on the list child
 * at the download's stored position.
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
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.NewsAppActivity2;
import com.cn21.android.news.business.DownLoadImageAgent;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.listener.ClientDownloadImageFeedbackListener;
import com.cn21.android.news.dao.entity.NavColumnEntity;
import com.cn21.android.news.helper.DownloadFiles;
import com.cn21.android.news.utils.DownLoadImageUtil;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.SecurityUtil;

import java.util.List;

/**
 * 栏目列表适配器
 */
public class DefaultColumnAdapter extends BaseAdapter {
    private List<NavColumnEntity> mList;
    private Activity mContext;
    private ListView listView;

	/**
	 * 获取图片的下载图片监听器
	 */
	private ClientDownloadImageFeedbackListener n_listener = new ClientDownloadImageFeedbackListener() {
		
		@Override
		public void onProgressChange(DownloadFiles.DownloadObject obj) {

		}
		
		@Override
		public void onDownloadFinish(final DownloadFiles.DownloadObject obj) {
			System.out.println("图片下载完成");
			// 当某一个图片下载完成会触发此方法，设置图片
			final Bitmap imgBitmap;
			String fileName = SecurityUtil.md5(obj.fileDownUrl);
			
			Context context = AppApplication.getAppContext();
			boolean isExist = FileSystemUtil.fileIsExist(ClientUtil.getHTML5CacheImageDir(context).getAbsolutePath(), fileName);
			if(isExist) {
				String imagePath = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(), fileName);
				// createFromPath returns null when the file cannot be decoded, in which case
				// nothing is posted.
				Drawable drawable = Drawable.createFromPath(imagePath);
				if(drawable != null) {
					BitmapDrawable bd=(BitmapDrawable)drawable;
		            imgBitmap= bd.getBitmap();
				} else {
					return ;
				}
	    		// 使用handler对象更新UI， 设置图片
	    		NewsAppActivity2 app = (NewsAppActivity2)mContext;
	    		app.getHandler().post(new Runnable() {
	   				
	   				@Override
	   				public void run() {
	   					// getChildAt indexes the list's currently attached child views, counting
	   					// from the first visible row, and returns null when no child has that
	   					// index.
	   					View view = listView.getChildAt(obj.position);
	   					if(view != null) {
		   					ImageView img = (ImageView)view.findViewById(R.id.column_icon);
		   					img.setImageBitmap(imgBitmap);
	   					}
	   				}
	   			});
			}
		}
	};
    
	public DefaultColumnAdapter(List<NavColumnEntity> list, Activity context, ListView mListView) {
		this.mList = list;
		mContext = context;
		listView = mListView;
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
		// Ids are just positions, so they change when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates the layout and stores its holder in the tag; a recycled row reuses
		// the holder found there.
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_list_item, null);
			holder = new ViewHolder();
			holder.columnText = ((TextView)convertView.findViewById(R.id.column_txt));
			holder.columnImg = ((ImageView)convertView.findViewById(R.id.column_icon));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		NavColumnEntity entity = mList.get(position);
		// “订阅更多”和“美女”栏目使用内置图标，其余栏目从缓存加载图标
		if(!"订阅更多".equals(entity.title) && !"美女".equals(entity.title)) {
			seekImgCache(entity, holder, position);
		} else {
			if("美女".equals(entity.title)) {
				holder.columnImg.setImageResource(R.drawable.meinv_icon);
			} else {
				holder.columnImg.setImageResource(R.drawable.add);
			}
		}
		holder.columnText.setText(entity.title);
		return convertView;
	}

	private void asycLoadImg(NavColumnEntity entity, int position) {
		DownloadFiles.DownloadObject downloadObj = new DownloadFiles.DownloadObject();
		downloadObj.fileDownUrl = entity.thumbImgUrl;
		// The column title serves as both file name and key for this download, and the row
		// position is kept so the listener can find the row later.
		downloadObj.fileName = entity.title;	// 标题作为key！
		downloadObj.key = entity.title;
		downloadObj.listener = n_listener;
		downloadObj.position = position; 
		DownLoadImageAgent.getInstance().doDownload(downloadObj, n_listener);
	}
	

	/**
	 * 查看缓存
	 * @param entity
	 */
	public void seekImgCache(NavColumnEntity entity, ViewHolder holder, int position) {
		// A new helper is created for every bound row, and it loads the thumbnail URL into the
		// row's image view.
		new DownLoadImageUtil(mContext).seekImgCache(holder.columnImg, entity.thumbImgUrl);
	}
	
	public class ViewHolder {
		TextView columnText;
		ImageView columnImg;
	}
	public void setDate(List<NavColumnEntity> navColumns) {
		// Only the reference is replaced; observers are not notified here.
		this.mList = navColumns;
	}

}
