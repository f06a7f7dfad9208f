/*
 * Shares a web page to Yixin. The singleton registers the SDK handle once. shareToYX checks
 * network access and whether Yixin is installed, then starts ShareYXTask. That task parses the
 * JSON payload, downloads a thumbnail or falls back to the app icon, and sends the request off the
 * UI thread. Only the latest task is kept in the shared task field, and a running one is cancelled
 * before a new one starts.
 */
package com.cn21.android.news.yxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.SingletonBase;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.weibohui.utils.HttpUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXWebPageMessageData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ShareToYiXin extends SingletonBase {
	
	private IYXAPI yxapi = null;
	private static final String AppID = "YOUR_YX_APP_ID";
    /**
     * Side length in pixels of the square thumbnail; every image is scaled to 150x150 whatever its
     * aspect ratio.
     */
    private static final int THUMB_SIZE = 150;	
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private static final String TAG = "ShareToYiXin";
	String actionCode;
	/**
	 * The most recently started share task, kept so that a new share can cancel one that is still
	 * running.
	 */
	private AsyncTask<String, Long, Boolean> task;
	
	private static class SingletonHolder {
		private static ShareToYiXin instence = new ShareToYiXin();
	}
	
	public static ShareToYiXin getInstence (){
		return SingletonHolder.instence;
	}
	
	protected ShareToYiXin() {
		super(true);
		yxapi	= YXAPIFactory.createYXAPI(AppApplication.getAppContext(), AppID);
		yxapi.registerApp();
	}
	
	public void shareToYX(String jsonStr, int type, Context context)
	{
		if(!HttpUtil.isNetWorkConnected(AppApplication.getAppContext())){
			ToastUtil.showShortToast(AppApplication.getAppContext(), AppApplication.getAppContext().getString(R.string.msg_5));
		}else if (!yxapi.isYXAppInstalled()) 
		{
			ToastUtil.showShortToast(AppApplication.getAppContext(), "未安装易信");
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse("http://www.yixin.im");
			intent.setData(content_url);
			try {
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else {
			// cancel(true) may interrupt the background thread, and the old request may already
			// have been sent by then.
			if(task!=null&&task.getStatus() == AsyncTask.Status.RUNNING){
				task.cancel(true);
			}
			Log.d(TAG, "shareToYX : type=" + type);					
			task = new ShareYXTask(type,context);
			task.execute(jsonStr);					
		}
	}
	
	
	/**
	 * Builds and sends the Yixin message off the UI thread; the result is true only when
	 * sendRequest accepts the request, and false after any exception.
	 */
	private class ShareYXTask extends AsyncTask<String, Long, Boolean>{
		
       private int type;
       private Context mContext;
       
       ProgressDialog progress;
		
		public ShareYXTask(int mtype,Context context) {
			type = mtype;
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground; setCancelable(true) lets the back key
			// close the dialog without cancelling the task.
			progress = new ProgressDialog(mContext);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage("请稍候...");
			progress.setCancelable(true);
			progress.setIndeterminate(true);
			progress.show();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			
			try {
				JsonParser parser = new JsonParser(); 
				// A missing SHARE_WX_URL, SHARE_WX_TITLE or SHARE_WX_DES makes get return null;
				// the resulting NullPointerException is caught below, so nothing is sent and the
				// task returns false.
				JsonObject jsonObject = parser.parse(params[0]).getAsJsonObject();
				// The marker is appended as-is, e.g. news/1.html becomes news/1.html?fr=yixin.
				String articleUrl = jsonObject.get("SHARE_WX_URL").getAsString() + "?fr=yixin";	
				String title = jsonObject.get("SHARE_WX_TITLE").getAsString();
				String des = jsonObject.get("SHARE_WX_DES").getAsString();
				Log.d(TAG, articleUrl);
				
				YXWebPageMessageData webpage = new YXWebPageMessageData();
				webpage.webPageUrl = articleUrl;
				
				YXMessage msg = new YXMessage(webpage);
				msg.title = title;
				msg.description = des;
				
				// 图片
				Bitmap bmp;
				Bitmap thumbBmp;

				// The image URL is used only when the key exists and its value is longer than one
				// character; otherwise the app icon becomes the thumbnail.
				if (jsonObject.has("SHARE_WX_IMG") && jsonObject.get("SHARE_WX_IMG").getAsString() != null && jsonObject.get("SHARE_WX_IMG").getAsString().length() > 1) 
				{
					String imgUrl = jsonObject.get("SHARE_WX_IMG").getAsString();
					// Swaps a size segment for a small one, e.g. img/m640/a.jpg becomes
					// img/s100x100/a.jpg; a URL without such a segment is fetched unchanged.
					String sImgUrl = imgUrl.replaceAll("/m[0-9]+/", "/s100x100/");
					Log.d(TAG, "shareToYX:"+sImgUrl);
					
					HttpGet post = new HttpGet(sImgUrl);
					DefaultHttpClient client = new DefaultHttpClient();
					try {
					HttpResponse response = client.execute(post);
					System.out.println(response.getStatusLine().getStatusCode() + "-----StatusCode");
					// Only status 200 decodes the response body; any other status falls back to
					// the app icon.
					if (response.getStatusLine().getStatusCode() == 200) {
						InputStream is = response.getEntity().getContent();
						try {
						// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha; the 16 KB
						// buffer is scratch space for the decoder.
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inTempStorage = new byte[16 * 1024];
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						options.inPurgeable = true;
						options.inInputShareable = true;
						// decodeStream returns null for data it cannot decode; the scaling below
						// then throws, and the outer catch makes the task return false.
						bmp = BitmapFactory.decodeStream(is, null, options);
						} finally {
							is.close();
						}
						thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
								THUMB_SIZE, true);
					} else {
						bmp = BitmapFactory.decodeResource(AppApplication
								.getAppContext().getResources(),
								R.drawable.icon);
						thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
								THUMB_SIZE, true);
					}
					} finally {
						// Shutting down in finally releases the connection whether decoding
						// succeeded or threw.
						client.getConnectionManager().shutdown();
					}
				} else {
					bmp = BitmapFactory.decodeResource(AppApplication
							.getAppContext().getResources(), R.drawable.icon);
					thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
							THUMB_SIZE, true);
				}
				
				// Frees the full-size bitmap's pixels, since only the thumbnail is sent.
				if (!bmp.isRecycled()) {
					bmp.recycle();
					System.gc();
				}

				// needRecycle=true also frees the thumbnail once its PNG bytes have been copied
				// out.
				msg.thumbData = bmpToByteArray(thumbBmp, true);
				
				SendMessageToYX.Req req = new SendMessageToYX.Req();
				// The transaction id is "webpage" followed by the current millis, e.g. 12345 gives
				// webpage12345.
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// 2 表示分享到朋友圈，其余发给好友
				req.scene = type == 2 ? 1 : 0;
				
				// This boolean only says whether the request was handed to the client; the user's
				// outcome arrives later in YXEntryActivity.onResp.
				result = yxapi.sendRequest(req);

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The only reader of this value is onPostExecute, which just closes the dialog.
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			try{
				// Guarded because the dialog's window may be gone if the activity finished while
				// the task was running.
				progress.dismiss();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	public boolean isYXAppInstalled(){
		return yxapi.isYXAppInstalled();
	}
	
	/**
	 * A null type gives only the millis string; otherwise the type is prefixed to it.
	 */
	private String buildTransaction(String type) {
		 return  (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * PNG is lossless, so the quality value 100 has no effect; when needRecycle is true the caller
	 * must not use bmp afterwards.
	 */
	public byte[] bmpToByteArray(Bitmap bmp,boolean needRecycle){
	    ByteArrayOutputStream output = new ByteArrayOutputStream();
	    bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
	    if(needRecycle){
	        bmp.recycle();
	    }   
	    byte[] result = output.toByteArray();
	        try{
	            output.close();
	        }catch (Exception e){
	            e.printStackTrace();
	        }
	    return  result;
	}
	
	
}
