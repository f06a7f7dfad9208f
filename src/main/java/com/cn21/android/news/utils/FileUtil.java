/*
 * Writes streams to files and moves files, through one shared instance; failures are printed, and
 * write2SDFromInput returns null when it fails.
 */
package com.cn21.android.news.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写。
 */
public class FileUtil {

	private static final FileUtil INSTANCE = new FileUtil();

	public static FileUtil getInstance() {
		return INSTANCE;
	}

	public static File getImageDir() {
		return AppDirs.getImageDir();
	}

	public boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/** 把流写到 path + fileName（path 需以分隔符结尾），返回写好的文件；出错时为 null */
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		// The result of mkdirs is ignored. If the directory can't be made, opening the stream
		// throws and the method returns null.
		new File(path).mkdirs();
		File file = new File(path + fileName);
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			// Copies in 4096-byte chunks until read returns -1. The input stream is not closed
			// here; the caller owns it.
			while ((n = input.read(buffer)) != -1) {
				output.write(buffer, 0, n);
			}
			output.flush();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 移动文件：能改名时改名，否则复制后删除原文件 */
	public void moveFile(String fromPath, String toPath) throws IOException {
		File from = new File(fromPath);
		File to = new File(toPath);
		if (to.getParentFile() != null) {
			to.getParentFile().mkdirs();
		}
		// renameTo returns false when it can't rename, so the code falls back to copying.
		if (from.renameTo(to)) {
			return;
		}
		InputStream input = new java.io.FileInputStream(from);
		try {
			// A separator is appended because write2SDFromInput joins path and name as they are.
			if (write2SDFromInput(to.getParent() + File.separator, to.getName(), input) == null) {
				throw new IOException("cannot write " + toPath);
			}
		} finally {
			input.close();
		}
		// The source is deleted only after a good copy. A failed copy throws before this line, so
		// the source is kept.
		from.delete();
	}
}
