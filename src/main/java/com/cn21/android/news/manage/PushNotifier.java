/*
 * Turns a push payload (JSON text) into a system notification that opens a screen when tapped.
 * Callers fill a Builder and call send. send checks the push preference, handleMessage parses the
 * payload and its nested extra object, and msgType picks the target Intent. Unless the message is
 * implicit, showNotification2 then shows it, after first fetching a thumbnail on a background
 * AsyncTask when one is given. Notification ids come from a static rotation of three values shared
 * by every instance, so a fourth notification replaces the first.
 */
package com.cn21.android.news.manage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.cn21.android.news.R;
import com.cn21.android.news.router.UrlRouter;
import com.cn21.android.news.ui.home.ArticleDetailActivity;
import com.cn21.android.news.ui.main.BrowserActivity;
import com.cn21.android.news.activity.MainActivity;
import com.cn21.android.news.ui.mine.RNFollowActivity;
import com.cn21.android.news.utils.DebugLog;
import com.cn21.android.news.utils.ImageUrlUtils;
import com.cn21.android.news.utils.PrefsHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a system notification for a received push message.
 *
 */
public class PushNotifier {
	
	private static final String TAG = PushNotifier.class.getSimpleName();
	/**
	 * Position in the id rotation; static so it carries across every PushNotifier created.
	 */
	private static int notificationIndex = 0;
	private static final int[] notificationIds = {56561, 56562, 56563};
	/**
	 * Target chosen by handleMessage and read later, possibly from the thumbnail task's
	 * onPostExecute.
	 */
	private Intent intent = null;

	private Context context;
	private long pubId;
	private String jsonMessage;
	
	public static class Builder {
		
		private Context context;
		private long pubId = -1;
		private String jsonMessage;
		
		public Builder(Context context) {
			this.context = context;
		}
		
		public Builder setPubId(long id) {
			this.pubId = id;
			return this;
		}
		
		public Builder setJsonMessage(String jsonMessage) {
			this.jsonMessage = jsonMessage;
			return this;
		}
		
		/**
		 * Each call builds a new PushNotifier from the current builder values.
		 */
		public void send() {
			new PushNotifier(context, pubId, jsonMessage).send();
		}
	}
	
	private PushNotifier(Context context, long id, String jsonMessage) {
		this.context = context;
		this.pubId = id;
		this.jsonMessage = jsonMessage;
	}

	public void send() {

		DebugLog.verbose(TAG, "-------------> pubId: " + pubId);
		DebugLog.verbose(TAG, "-------------> jsonMessage: " + jsonMessage);
		if (isPushEnabled()) {
			handleMessage(context, jsonMessage);
		} else {
			DebugLog.debug(TAG, "subscribe switched off.");
		}
	}

	private boolean isPushEnabled() {

		// Notifications are shown unless push_news_switch is stored as false; a missing key counts
		// as enabled.
		return PrefsHelper.getBoolean("push_news_switch", true);
	}

	private void handleMessage(Context context, String jsonMessage) {
		
		String title = "", summary = "";
		String msgType = "", isImplicit ="", thumbnailUrl = "";

		String extra = "";

		try {
			// A null or malformed payload throws here, leaving msgType empty so the message is
			// dropped at the check below.
			JSONObject json = new JSONObject(jsonMessage);
			title = json.optString("title");
			summary = json.optString("summary");
			// extra is itself a JSON object encoded as a string; optString gives an empty string
			// for a missing key, which makes the nested parse throw and leaves msgType empty.
			extra = json.optString("extra");
			thumbnailUrl = json.optString("thumbnailUrl");
			if (extra != null) {
				JSONObject jsonObject = new JSONObject(extra);
				msgType = jsonObject.optString("msgType");
				isImplicit = jsonObject.optString("isImplicit");
			}
		} catch(Exception e) {
			DebugLog.verbose(TAG, "exception while parsing json, e: " + e);
			e.printStackTrace();
		}

		// msgType selects the screen: 1 opens an article, 3 an in-app browser, 4, 5 and 6 first
		// call MessageManager and open the message list in MainActivity, 7 the follow screen, and
		// 9 whatever UrlRouter builds from a URL. Any other value shows nothing.
		if (TextUtils.isEmpty(msgType)) {
			DebugLog.verbose(TAG, "illegal msgType");
			return;
		} else {
			switch (msgType) {
				case "1":
					// msgType = 1
					String articleType = "", articleId = "";
                    if (extra != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(extra);
                            articleId = jsonObject.optString("articleId");
                            articleType = jsonObject.optString("articleType");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
					// Type 1 needs both fields from extra; if either is missing, no notification
					// is shown.
					if (TextUtils.isEmpty(articleId) || TextUtils.isEmpty(articleType)) {
						DebugLog.verbose(TAG, "showNotification() ----> msgType=1, illegal articleId or articleType");
						return;
					}
					intent = new Intent(context, ArticleDetailActivity.class);
					intent.putExtra("articleId", articleId);
					intent.putExtra("fromView", -5233);
					intent.putExtra("from", "push");
					break;
				case "3":
					// msgType = 3
					String subtitle = "", url = "";
                    if (extra != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(extra);
                            subtitle = jsonObject.optString("subtitle");
                            url = jsonObject.optString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
					if (TextUtils.isEmpty(subtitle) || TextUtils.isEmpty(url)) {
						DebugLog.verbose(TAG, "showNotification() ----> msgType=3, illegal subtitle or url");
						return;
					}
					intent = new Intent(context, BrowserActivity.class);
					intent.putExtra("key_browser_title", subtitle);
					intent.putExtra("key_browser_url", url);
					intent.putExtra("from", -5233);
					break;
				case "4":
					// This call comes before the implicit check, so types 4, 5 and 6 still reach
					// sendMessageBroadcast even when no notification is shown.
					MessageManager.getInstance().sendMessageBroadcast(context, 1);
					// msgType = 4
					intent = new Intent(context, MainActivity.class);
					intent.setAction("ACTION_BROWSE_MESSAGE");
					intent.putExtra("KEY_MESSAGE_LIST_TYPE", 22);
					break;
				case "5":
					MessageManager.getInstance().sendMessageBroadcast(context, 2);
					// msgType = 5
					intent = new Intent(context, MainActivity.class);
					intent.setAction("ACTION_BROWSE_MESSAGE");
					intent.putExtra("KEY_MESSAGE_LIST_TYPE", 23);
					break;
				case "6":
					MessageManager.getInstance().sendMessageBroadcast(context, 0);
					// msgType = 6
					intent = new Intent(context, MainActivity.class);
					intent.setAction("ACTION_BROWSE_MESSAGE");
					intent.putExtra("KEY_MESSAGE_LIST_TYPE", 24);
					break;
				case "7":
					String targetOpenId = null;
					if (extra != null) {
						try {
							JSONObject jsonObject = new JSONObject(extra);
							// No emptiness check here: a missing key yields an empty string, a
							// failed parse leaves null, and either is passed on.
							targetOpenId = jsonObject.optString("targetOpenid");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					intent = new Intent(context, RNFollowActivity.class);
					intent.putExtra("targetOpenId",targetOpenId);

					break;
				case "9":
					String content2 = "";
					if (extra != null) {
						try {
							JSONObject jsonObject = new JSONObject(extra);
							content2 = jsonObject.optString("url");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (TextUtils.isEmpty(content2)) {
						DebugLog.verbose(TAG, "showNotification() ----> msgType = 9, illegal url");
						return;
					}
					// If the router returns null, showNotification2 later posts nothing.
					intent = UrlRouter.getInstance().buildIntent(context, content2, 0);
					break;
				default:
					return;
			}
		}

		// 不是隐士消息
		if (!"1".equals(isImplicit)) {
			// Only isImplicit equal to "1" suppresses the notification; any other value, including
			// a missing one, is shown.
			final Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo);
			// Final copies of reassigned locals, so the anonymous AsyncTask below can capture
			// them.
			final String hs = thumbnailUrl, t = title, s = summary, mt = msgType;

			// Without a thumbnail, the notification is shown at once with the app logo as large
			// icon.
			if (TextUtils.isEmpty(thumbnailUrl)) {
				showNotification2(intent, title, summary, defaultBitmap, msgType);
			} else {
				new AsyncTask<Void, Void, Bitmap>() {

					@Override
					protected Bitmap doInBackground(Void... params) {

						Bitmap result = null;
						try {
							// An empty icon URL or any exception falls back to the logo. An image
							// that BitmapFactory can't decode leaves result null, and the
							// notification then has no large icon.
							String imgUrl = ImageUrlUtils.toWebpUrl(ImageUrlUtils.getNotificationIconUrl(context, hs));
							if (TextUtils.isEmpty(imgUrl)) {
								result = defaultBitmap;
							} else {
								Bitmap bmp = downloadBitmap(imgUrl);
								result = bmp;
							}
						} catch (Exception e) {
							e.printStackTrace();
							result = defaultBitmap;
						}

						return result;
					}

					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						// Runs on the main thread after the download and reads the intent field at
						// that moment.
						showNotification2(intent, t, s, result, mt);
					}
				}.execute();
			}
		}
	}

	private Bitmap downloadBitmap(String urlString) throws Exception {
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
		// Connecting gives up after 5000 ms; failures propagate to the catch in the thumbnail
		// task.
		urlConnection.setConnectTimeout(5000);
		urlConnection.setDoInput(true);
		urlConnection.connect();
		InputStream input = urlConnection.getInputStream();
		Bitmap myBitmap = BitmapFactory.decodeStream(input);
		input.close();

		return myBitmap;
	}

	private void showNotification2(Intent i, String title, String summary, Bitmap largeIconBitmap, String msgType) {

		if (i != null) {
			NotificationManager manager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// The activity is started from a notification, outside any activity task, so it needs
			// a new task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			int id = nextNotificationId();
			// Using the notification id as request code together with FLAG_CANCEL_CURRENT gives
			// each of the three slots its own PendingIntent and replaces that slot's old extras
			// rather than reusing them.
			PendingIntent pIntent = PendingIntent.getActivity(context, id, i, PendingIntent.FLAG_CANCEL_CURRENT);

			Notification p;
			// From API 16 the BigTextStyle lets the summary expand past one line; older versions
			// build a plain notification through getNotification.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.mipmap.notification_logo)
						.setLargeIcon(largeIconBitmap).setTicker(context.getString(R.string.app_name)).
								setContentTitle(title).setContentText(summary).setContentIntent(pIntent);
				Notification.BigTextStyle bigStyle = new Notification.BigTextStyle();
				bigStyle.setBigContentTitle(title);
				bigStyle.bigText(summary);

				builder.setStyle(bigStyle);
				p = builder.build();
			} else {
				Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.mipmap.notification_logo)
						.setLargeIcon(largeIconBitmap).setTicker(context.getString(R.string.app_name)).
								setContentTitle(title).setContentText(summary).setContentIntent(pIntent);
				p = builder.getNotification();
			}

			// Tapping dismisses the notification, and DEFAULT_SOUND plays the default notification
			// sound.
			p.flags |= Notification.FLAG_AUTO_CANCEL;
			p.defaults |= 8;
			p.defaults |= Notification.DEFAULT_SOUND;

			if (manager != null) {
				manager.notify(id, p);
			}
		}
	}

	// Cycles through a fixed set of notification ids.
	private static int nextNotificationId() {

		// Trace: indexes 0, 1 and 2 give 56561, 56562 and 56563 and leave the index at 3. The next
		// call picks slot 0, resets and increments to 1. So ids repeat every three calls.
		int currentId = notificationIndex % 3;
		if (notificationIndex == 3) {
			notificationIndex = 0;
		}
		notificationIndex++;
		return notificationIds[currentId];
	}
}
