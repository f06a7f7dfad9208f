/*
 * Streams each zip entry to a file under the target directory after checking its resolved path.
 * The zip stream is closed at the end, which also closes the stream passed in.
 */
package com.cn21.android.news.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压 zip 流。
 */
public class XZip {

	/**
	 * 把 zip 流解压到 outPath 目录下，保留其中的目录结构；解到目录以外的条目跳过。
	 */
	public static void UnZipFolder(InputStream zipStream, String outPath) throws IOException {
		File outDir = new File(outPath);
		outDir.mkdirs();
		// The trailing separator stops a sibling such as /data/out2 from passing as inside
		// /data/out. An entry that resolves to the directory itself is also skipped.
		String outCanonical = outDir.getCanonicalPath() + File.separator;
		ZipInputStream zis = new ZipInputStream(zipStream);
		try {
			ZipEntry entry;
			byte[] buffer = new byte[4096];
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(outDir, entry.getName());
				if (!file.getCanonicalPath().startsWith(outCanonical)) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int n;
					// read returns -1 at the end of the current entry, not at the end of the
					// archive.
					while ((n = zis.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zis.close();
		}
	}
}
