/*
 * Builds voice-bottle requests and sends them with OkHttp. The two public methods fill a
 * NewsAppClient.Params map, let CreditsManager add its shared fields, pick the server address from
 * ClientUtil and hand everything to upload. upload turns each entry into a form field and attaches
 * the audio file. Calls block, so they belong off the main thread.
 */
package com.cn21.android.news.utils;

import android.content.Context;

import com.cn21.PushServiceManager;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.activity.manage.CreditsManager;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 语音漂流瓶的上传：录音文件以 mediaFile 与其余参数一起按表单（multipart）提交，参数与文字瓶子相同，
 * 另带 mediaLength。在调用者的线程里同步执行，返回应答正文，出错时为 null。
 */
public class UploadUtil {

	private static final MediaType AUDIO = MediaType.parse("audio/amr");

	/** 扔一个语音瓶子 */
	public static String createVoiceBottle(String articleId, String mediaFile, int mediaLength) {
		Context context = AppApplication.getAppContext();
		NewsAppClient.Params params = new NewsAppClient.Params();
		params.put("contentId", articleId);
		params.put("deviceId", PushServiceManager.getInstance().getDeviceId(context));
		params.put("operationId", 1);
		// The user id goes in only when the stored account type equals 189; other types send none.
		if (PreferencesUtil.getInt("UP_ACCOUNT_TPYE") == 189) {
			params.put("userId", PreferencesUtil.getString("UP_USER_ID"));
		}
		CreditsManager.addParams("bottle_common", params);
		params.put("type", 1);
		return upload(ClientUtil.createBottleServerUrl(context), params, mediaFile, mediaLength);
	}

	/**
	 * 用语音回复瓶子：bottleType 为 "bottle_from_pick_up" 时 id 为捡到的瓶子 id，否则为转发记录 id。
	 */
	public static String replyVoiceBottle(int id, String mediaFile, String bottleType, int mediaLength) {
		Context context = AppApplication.getAppContext();
		// One flag picks both the id field and the address. A picked-up reply sends bottleId and
		// userId to one endpoint, and a relay reply sends relayId to the other.
		boolean pickedUp = "bottle_from_pick_up".equals(bottleType);
		NewsAppClient.Params params = new NewsAppClient.Params();
		if (pickedUp) {
			params.put("bottleId", id);
			params.put("userId", DefaultShared.getString("UP_USER_ID", ""));
		} else {
			params.put("relayId", id);
		}
		params.put("deviceId", PushServiceManager.getInstance().getDeviceId(context));
		CreditsManager.addParams("bottle_common", params);
		String url = pickedUp ? ClientUtil.replyRelayPickedBottle(context) : ClientUtil.replyRelayBottle(context);
		return upload(url, params, mediaFile, mediaLength);
	}

	private static String upload(String url, Map<Object, Object> params, String mediaFile, int mediaLength) {
		MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (Map.Entry<Object, Object> entry : params.entrySet()) {
			// String.valueOf turns a null key or value into the text "null" rather than skipping
			// the entry.
			body.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
		}
		body.addFormDataPart("mediaLength", String.valueOf(mediaLength));
		File file = new File(mediaFile);
		// The file is read when the request is sent, not here, so a missing path surfaces as an
		// exception in the try below and gives null.
		body.addFormDataPart("mediaFile", file.getName(), RequestBody.create(AUDIO, file));
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(15, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.build();
		Response response = null;
		try {
			response = client.newCall(new Request.Builder().url(url).post(body.build()).build()).execute();
			// A non-2xx status gives null, the same as a network failure.
			return response.isSuccessful() && response.body() != null ? response.body().string() : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (response != null) {
				// Closing the response releases its connection; body().string() has already read
				// the whole body by then.
				response.close();
			}
		}
	}
}
