/*
 * Names one file to fetch: its file name, download URL and local save path.
 */
package com.cn21.android.news.helper;

public class DownloadFileObject {
	public String filename = null;
	public String fileDownUrl = null;
	public String savePath = null;
}
