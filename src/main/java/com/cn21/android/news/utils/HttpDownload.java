/*
 * Downloads a URL into a named file under a folder through FileUtil, skipping the network when
 * FileUtil reports the file already exists. The connection comes from getInputStreamFromUrl with
 * 20 s timeouts.
 */
package com.cn21.android.news.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载类，能从网络中下载下来指定的文件，并写入SD卡
 *
 */
public class HttpDownload {

	private URL url = null;
	private HttpURLConnection urlConn;
	File resultFile = null;

	/**
	 * Returns 1 when isFileExist reports path + fileName, 0 after the stream is written to a file,
	 * and -1 when the connection or the write fails. path and fileName are joined as they are, so
	 * path must end with a separator.
	 */
	public int downVoiceFile(String urlStr, String path, String fileName) {
		int status = -1;
		InputStream inputStream = null;
		try {
			FileUtil fileUtils = new FileUtil();
			// 没有文件
			if (!fileUtils.isFileExist(path + fileName)) {
				resultFile = null;
				try {
					inputStream = getInputStreamFromUrl(urlStr);
					resultFile = fileUtils.write2SDFromInput(path, fileName,
							inputStream);
					// 网络延时巨大或没有文件
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (resultFile == null) {
					return status;
				}
				// 已有文件
			} else {
				status = 1;
				return status;
			}
			// 下载完成
			status = 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return status;
	}

	/**
	 * 根据URL得到输入流
	 * 
	 * @param urlStr
	 * @return
	 */
	public InputStream getInputStreamFromUrl(String urlStr) throws IOException {
		// 创建一个URL对象
		url = new URL(urlStr);

		// 创建一个Http连接
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		// 设置连接超时时间
		urlConn.setConnectTimeout(20000);
		// A 20 s read timeout is set as well, so reads cannot block indefinitely.
		urlConn.setReadTimeout(20000);
		// getInputStream throws IOException for an HTTP error status, so downVoiceFile then
		// returns -1 without creating a file.
		urlConn.connect();

		InputStream is = urlConn.getInputStream();
		return is;
	}
}
