/*
 * Builds GET requests from a map of parameters, fetches the reply over HTTP, and can serve the
 * reply from a cache file on disk or store it there. The request object is itself the parameter
 * map. setDomain and setApiMethod store the URL prefix under reserved keys, setParameter adds
 * URL-encoded query values, and getRequestUrl joins them all into one URL. callService picks a
 * strategy from the page parameter: first pages use the cache or refill it, and later pages go
 * straight to the network. Cache files sit under Constants.DATA_CACHE_PATH plus the directory from
 * setCacheDir, are named after the MD5 of the URL, and hold Base64 text.
 */
package com.cn21.android.news.weibohui.api;

import android.util.Log;

import com.cn21.android.news.weibohui.utils.Constants;
import com.cn21.android.news.weibohui.utils.HttpUtil;
import com.cn21.android.news.weibohui.utils.MD5Util;

import it.sauronsoftware.base64.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * 类名称：WeiboApiRequest
 * 功能描述：微博汇api操作
 */
public class WeiboApiRequest extends HashMap<String, String> {

	private static final long serialVersionUID = 6001035612462502389L;
	private static final String TAG = WeiboApiRequest.class.getSimpleName();

	/**
	 * 从网络获取数据【需写入缓存】
	 */
	public static final int TYPE_NETWORK_CACHE = 3;

	/**
	 * 从网络获取数据【无需写入缓存】
	 */
	public static final int TYPE_NETWORK = 1;

	/**
	 * 从缓存获取数据
	 */
	public static final int TYPE_CACHE = 2;

	/**
	 * Per-account cache subdirectory relative to Constants.DATA_CACHE_PATH. Until setCacheDir runs
	 * it is null, and string concatenation then puts "null" into every cache path.
	 */
	private String mDir;

	/**
	 * 设置缓存路径
	 * 
	 * @param site
	 * @param userId
	 */
	public void setCacheDir(String site, String userId) {

		Log.d(TAG, "----------------------------------------");
		Log.d(TAG, "setCacheDir()");

		// For site "s1" and user "42" this gives "s1_42/". The trailing slash lets later code
		// append a file name directly.
		mDir = site + "_" + userId + "/";

		Log.d(TAG, "dir:" + mDir);
		Log.d(TAG, "----------------------------------------");
	}

	/**
	 * 设置域名
	 * 
	 * @param domain
	 */
	public void setDomain(String domain) {

		// Reserved key: getRequestUrl uses it as the URL prefix and leaves it out of the query
		// pairs.
		put("domain", domain);
	}

	/**
	 * 设置方法名
	 * 
	 * @param method
	 */
	public void setApiMethod(String method) {

		// Also reserved: it becomes the path segment after the domain.
		put("method", method);
	}

	/**
	 * 设置参数
	 * 
	 * @param key
	 * @param value
	 */
	public void setParameter(String key, String value) {

		// A null value is dropped, so the key never appears in the URL. A non-null value is
		// URL-encoded here, once, so getRequestUrl appends it as stored; "a b" is stored as "a+b".
		if (value != null) {

			put(key, URLEncoder.encode(value));
		}
	}

	/**
	 * 获取请求地址
	 * 
	 * @return
	 */
	private String getRequestUrl() {

		StringBuffer buffer = new StringBuffer();

		// Produces domain/method? followed by key=value& for every other entry. For example,
		// domain "d", method "m.do" and version "1.0" give "d/m.do?version=1.0&", including the
		// trailing &. Pair order follows HashMap iteration, not the order of the setParameter
		// calls.
		buffer.append(get("domain")).append("/").append(get("method")).append("?");

		Set<String> set = keySet();

		for (String s : set) {

			if (!s.equals("domain") && !s.equals("method")) {

				buffer.append(s).append("=").append(get(s)).append("&");
			}
		}

		return buffer.toString();
	}

	/**
	 * 读取缓存文件
	 * 
	 * @return
	 * @throws Exception
	 * @throws UnsupportedEncodingException
	 */
	private String readCacheFile(String cacheKey) throws UnsupportedEncodingException, Exception {

		Log.d(TAG, "----------------------------------------");
		Log.d(TAG, "readCacheFile()");

		// No separator is inserted because mDir already ends with "/".
		String cacheFileDir = Constants.DATA_CACHE_PATH + mDir + cacheKey;

		Log.d(TAG, "read data from cache file:" + cacheFileDir);

		// FileInputStream throws if the file is absent, so callServiceFromCache checks for the
		// file before calling this.
		InputStreamReader isr = new InputStreamReader(new FileInputStream(cacheFileDir), "utf8");

		BufferedReader read = new BufferedReader(isr);
		String line = "";
		StringBuffer sb = new StringBuffer();

		// readLine strips line breaks, so the lines are joined back into one Base64 string before
		// decoding.
		while ((line = read.readLine()) != null) {

			sb.append(line);
		}

		read.close();

		Log.d(TAG, "----------------------------------------");

		// Reverses the Base64 encoding applied in writeCacheFile.
		return Base64.decode(sb.toString());
	}

	/**
	 * 写缓存文件
	 * 
	 * @param cacheKey
	 * @param content
	 * @throws Exception
	 */
	private void writeCacheFile(String cacheKey, String content) throws Exception {

		Log.d(TAG, "----------------------------------------");
		Log.d(TAG, "writeCacheFile()");

		// A reply containing "errCode" or "502 Bad Gateway" is not written, so any earlier cache
		// file for that key stays in place.
		if (!content.contains("errCode") && !content.contains("502 Bad Gateway")) {

			String cacheFileDir = Constants.DATA_CACHE_PATH + mDir;

			Log.d(TAG, "write cache dir:" + cacheFileDir + ", key:" + cacheKey);

			// mkdir creates only one level, so the root and then the account folder are created in
			// two separate steps.
			File folder = new File(Constants.DATA_CACHE_PATH);

			if (!folder.isDirectory()) {

				folder.mkdir();
			}

			folder = new File(Constants.DATA_CACHE_PATH + mDir);

			if (!folder.isDirectory()) {

				folder.mkdir();
			}

			File cacheFile = new File(folder, cacheKey);
			// append=false replaces any earlier content stored under the same key.
			FileWriter fWriter = new FileWriter(cacheFile, false);

			fWriter.write(Base64.encode(content));
			fWriter.flush();
			fWriter.close();

			Log.d(TAG, "----------------------------------------");
		}
	}

	/**
	 * 返回页面内容
	 * 
	 * @param urlStr
	 * @return
	 * @throws Exception
	 */
	private String readNetwork(String urlStr) throws Exception {

		Log.d(TAG, "----------------------------------------");
		Log.d(TAG, "readNetwork()");

		Log.d(TAG, "url:" + urlStr);

		// A plain GET through HttpUtil. The text is returned unchanged, and callServiceFromNetwork
		// may write this same text to the cache.
		String s = HttpUtil.getContentByGetMethod(urlStr);

		Log.d(TAG, "get data from api:" + s);
		Log.d(TAG, "----------------------------------------");

		return s;
	}

	/**
	 * 清空缓存数据
	 */
	public boolean clearCache() {

		Log.d(TAG, "----------------------------------------");
		Log.d(TAG, "clearCache()");

		try {

			File folder = new File(Constants.DATA_CACHE_PATH + mDir);

			// Removes only regular files directly inside the account folder; subfolders are left
			// alone. A missing folder still returns true.
			if (folder.isDirectory() && folder.exists()) {

				// 删除临时文件
				String tempList[] = folder.list();
				for (int i = 0; i < tempList.length; i++) {
					// Make sure we don't delete "directories"
					File temp = new File(folder, tempList[i]);
					// The result of delete is not checked, so a true return means no exception was
					// raised, not that every file is gone.
					if (temp.isFile()) {
						// Remove the temporary file
						temp.delete();
					}
				}
			}

			Log.d(TAG, "----------------------------------------");

			return true;
		}

		catch (Exception e) {

			// Files deleted before the exception stay deleted.
			return false;
		}
	}

	/**
	 * 读取缓存中的数据
	 * 
	 * @return
	 * @throws Exception
	 */
	public String callServiceFromCache() throws Exception {

		Log.d(TAG, "----------------------------------------");
		Log.d(TAG, "callServiceFromCache");

		String url = getRequestUrl();
		// The cache file name is derived from the full request URL, including every parameter
		// present at this moment.
		String cacheKey = new String(MD5Util.md5(url));

		// An empty string is returned when no cache file exists, so callers get no data rather
		// than an exception.
		String s = "";
		File folder = new File(Constants.DATA_CACHE_PATH + mDir);

		if (!folder.exists() || !folder.isDirectory()) {

			folder.mkdir();
		}

		File cacheFile = new File(folder, cacheKey);

		if (cacheFile.isFile() && cacheFile.exists()) {

			s = readCacheFile(cacheKey);
		}

		Log.d(TAG, "url:" + url + "\nget data from cache:" + s);
		Log.d(TAG, "----------------------------------------");

		return s;
	}

	/**
	 * 从网络上读取数据，按需写入缓存
	 * 
	 * @return
	 * @throws Exception
	 */
	public String callServiceFromNetwork(boolean writeCache) throws Exception {

		Log.d(TAG, "----------------------------------------");
		Log.d(TAG, "callServiceFromNetwork");

		// The network read runs on the calling thread. Only the cache write moves to a background
		// thread, so the return does not wait for disk I/O.
		final String s = readNetwork(getRequestUrl());

		if (writeCache) {

			new Thread(new Runnable() {

				@Override
				public void run() {

					try {

						// An empty reply is never cached.
						if (s.length() > 0) {

							// max_id is removed from this map before hashing, so a paged request
							// is cached under the same key as the unpaged one. The map stays
							// changed after the call returns.
							remove("max_id");
							String cacheKey = new String(MD5Util.md5(getRequestUrl()));

							writeCacheFile(cacheKey, s);
						}
					}

					catch (Exception e) {

						// Failures here are only printed; the caller already has its reply.
						e.printStackTrace();
					}
				}
			}).start();
		}

		Log.d(TAG, "----------------------------------------");

		return s;
	}

	/**
	 * 请求服务接口
	 * 
	 * @param refresh
	 *            是否刷新
	 * @return
	 * @throws Exception
	 */
	public String callService(boolean refresh) throws Exception {

		Log.d(TAG, "----------------------------------------");
		Log.d(TAG, "callService(), refresh data:" + refresh);

		// Only page "1" touches the cache: refresh true reads the network and rewrites the cache,
		// and refresh false reads the cache alone. Any other page value, or no page, goes to the
		// network without caching; for example, page "2" with refresh false still hits the
		// network.
		int type = TYPE_NETWORK;

		if ("1".equals(get("page"))) {

			type = refresh ? TYPE_NETWORK_CACHE : TYPE_CACHE;
		}

		Log.d(TAG, "type:" + type);

		String s = "";

		switch (type) {

		case WeiboApiRequest.TYPE_NETWORK:

			// 直接从网络读取，不缓存数据

			s = callServiceFromNetwork(false);

			break;

		case WeiboApiRequest.TYPE_CACHE:

			// 从缓存中读取

			s = callServiceFromCache();

			break;

		case WeiboApiRequest.TYPE_NETWORK_CACHE:

			// 从网络读取，且写入缓存

			s = callServiceFromNetwork(true);

			break;
		}

		return s;
	}

	/**
	 * 请求服务接口
	 * 
	 * @param refresh
	 *            是否刷新
	 * @return
	 * @throws Exception
	 */
	public String callServiceByCache(boolean refresh) throws Exception {

		Log.i(TAG, "----------------------------------------");
		Log.i(TAG, "callServiceByCache(), refresh data:" + refresh);

		// Unlike callService, this ignores the page parameter.
		return refresh ? callServiceFromNetwork(true) : callServiceFromCache();
	}

	/**
	 * 不使用缓存，直接读取数据
	 * 
	 * @return
	 * @throws Exception
	 */
	public String callServiceDirect() throws Exception {

		Log.d(TAG, "----------------------------------------");
		Log.d(TAG, "callServiceDirect()");

		String url = getRequestUrl();

		// Any password value is masked in this log line only; the request still sends it.
		Log.d(TAG, "url:" + url.replaceAll("password=[^&]*", "password=***"));

		String s = HttpUtil.getContentByGetMethod(url);

		Log.d(TAG, "return:" + s);
		Log.d(TAG, "----------------------------------------");

		return s;
	}

	/**
	 * 以二进制数据作为请求体提交POST请求
	 * 
	 * @param bitmapbin
	 * @return
	 * @throws Exception
	 */
	public String callServiceBybinary(byte[] bitmapbin) throws Exception {
		Log.d(TAG, "----------------------------------------");
		Log.d(TAG, "callServiceBybinary()");
		String url = getRequestUrl();

		Log.d(TAG, url);

		String s = "";

		// A new client is created per call. The finally block shuts it down even when execute
		// throws.
		HttpClient httpclient = new DefaultHttpClient();
		try {
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			HttpPost httppost = new HttpPost(url);
			ByteArrayEntity bae=null;
		    // With null data the POST is sent without a body.
		    if (bitmapbin != null) {
		        bae = new ByteArrayEntity(bitmapbin);
		        httppost.setEntity(bae);
		        bae.setContentType("binary/octet-stream");
		        bae.setContentEncoding("UTF-8");
		    }
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity resEntity = response.getEntity();

			Log.d(TAG, response.getStatusLine().toString());

			if (resEntity != null) {
				// toString reads the whole body, and consumeContent then releases the entity's
				// stream.
				s = EntityUtils.toString(resEntity);
				resEntity.consumeContent();
			}
		} finally {
			// When HttpClient instance is no longer needed,
			// shut down the connection manager to ensure
			// immediate deallocation of all system resources
			httpclient.getConnectionManager().shutdown();
		}

		Log.d(TAG, "url:" + url + "\nreturn:" + s);
		Log.i(TAG, "----------------------------------------");

		return s;
	}

}
