/*
 * Static helpers over java.io.File and the Android Environment. They check whether external
 * storage is mounted, locate its root or the app's package file, and open output streams after
 * creating parent folders. They also delete, copy and move single files or whole trees, prune a
 * folder by a name list or by modification time, and add up sizes. No state is shared; the
 * recursive helpers walk child entries themselves. Many per-file results are ignored along the
 * way, so a true return mostly means the walk ran, not that every entry was handled.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;

/**
 * 文件系统工具类 地址：本机所有文件存储地址，包括data/data和sd卡
 * 功能：获取存储空间，各个文件夹地址，删除、复制，判断sd卡是否存在等操作
 */
public class FileSystemUtil {

	/**
	 * Only MEDIA_MOUNTED counts, so storage mounted read-only is reported as not mounted.
	 */
	public static boolean isExtSMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns null when external storage is not mounted, so callers must check before building
	 * paths on it.
	 */
	public static File getExtSDir() {
		File path = null;
		if (isExtSMounted()) {
			path = Environment.getExternalStorageDirectory();
		}
		return path;
	}

	/**
	 * Returns null unless external storage is mounted and the lookup of the app's own package
	 * succeeds; otherwise the File wraps ApplicationInfo.publicSourceDir.
	 */
	public static File getPackageDir(Context context) {
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo appInfo = null;
		File file = null;
		if (isExtSMounted()) {
			try {
				appInfo = packageManager.getApplicationInfo(
						context.getPackageName(),
						PackageManager.GET_SHARED_LIBRARY_FILES);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if (appInfo != null) {
				file = new File(appInfo.publicSourceDir);
			}
		}
		return file;
	}

	public static FileOutputStream openFileOutput(File file)
			throws FileNotFoundException {
		// Missing parent folders are created first so the stream can open a new path; the mkdirs
		// result is not checked, and if the folder still does not exist the constructor throws
		// FileNotFoundException.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fileOutputStream = new FileOutputStream(file);

		return fileOutputStream;
	}

	public static FileOutputStream openFileOutput(String fileName)
			throws FileNotFoundException {
		File file = new File(fileName);
		return openFileOutput(file);
	}

	/**
	 * Runs chmod 701 (owner full access, others execute only) on the parent folder, then on the
	 * file, waiting for each process to end; any exception, including one from a missing parent,
	 * is swallowed.
	 */
	public static void modifyFilePermission(File file) {
		try {
			String command;
			File pfile = file.getParentFile();

			command = "chmod 701 " + pfile.getAbsolutePath();
			Runtime.getRuntime().exec(new String[] { "chmod", "701", pfile.getAbsolutePath() }).waitFor();

			command = "chmod 701 " + file.getAbsolutePath();
			Runtime.getRuntime().exec(new String[] { "chmod", "701", file.getAbsolutePath() }).waitFor();

		} catch (Exception e) {

		}
	}

	/**
	 * A directory is refused with false; for anything else the result is File.delete, which is
	 * also false when the path does not exist.
	 */
	public static boolean delFile(File file) {
		if (file.isDirectory()) {
			return false;
		} else {
			return file.delete();
		}
	}

	public static boolean delFile(String strfile) {
		File file = new File(strfile);
		if (file.isDirectory()) {
			return false;
		} else {
			return file.delete();
		}
	}

	/**
	 * Returns false for null, a missing path or a plain file. Every subdirectory is removed,
	 * because the recursive call passes true; delself decides only about the top folder. Returns
	 * true even if single deletes fail.
	 */
	public static boolean delDir(File file, boolean delself) {
		if (file == null || !file.exists() || file.isFile()) {
			return false;
		}
		File[] list = file.listFiles();
		for (File f : list) {
			if (f.isFile()) {
				f.delete();
			} else if (f.isDirectory()) {
				delDir(f, true);
			}
		}
		if (delself) {
			file.delete();
		}
		return true;
	}

	/**
	 * Both ends must be files, and to's parent must already exist. The data is copied in 1 KB
	 * chunks and overwrites to. The nested finally blocks close the output and then the input even
	 * when a read or write throws.
	 */
	public static boolean copyFileTo(File from, File to) throws IOException {
		if (from.isDirectory() || to.isDirectory()) // 判断是否为文件夹
		{
			return false;
		} else {
			FileInputStream fis = new FileInputStream(from);
			try {
				FileOutputStream fos = new FileOutputStream(to);
				try {
					byte[] buf = new byte[1024];
					int i = 0;
					while ((i = fis.read(buf)) != -1) {
						fos.write(buf, 0, i);
					}
					buf = null;
					fos.flush();
				} finally {
					fos.close();
				}
			} finally {
				fis.close();
			}
			return true;
		}
	}

	/**
	 * Both arguments must be existing directories. Files are copied under their own names and
	 * subfolders are created and walked recursively; java.io.File folds the doubled separator in
	 * the joined path. An IOException from a file copy leaves the walk, keeping what was already
	 * copied.
	 */
	public static boolean copyFilesTo(File from, File to) throws IOException {

		Log.i("FileSystemUtil", "copyFilesTo=>srcFiles name:" + from.getName()
				+ "/destDir name:" + to.getName());
		if (from.isDirectory() && to.isDirectory() && to.exists()) {
			File[] currentFiles;
			currentFiles = from.listFiles();
			for (int i = 0; i < currentFiles.length; i++) {
				if (currentFiles[i].isFile()) {
					File destFile = new File(to.getPath() + "//"
							+ currentFiles[i].getName());
					FileSystemUtil.copyFileTo(currentFiles[i], destFile);

				} else if (currentFiles[i].isDirectory()) {
					// 是子目录再创建目录
					File destDir = new File(to.getPath() + "//"
							+ currentFiles[i].getName());
					destDir.mkdirs();
					FileSystemUtil.copyFilesTo(currentFiles[i], destDir);
				}
			}

		} else {
			return false;
		}
		return true;
	}

	/**
	 * destDir is passed to copyFileTo, so it must be the target file path, not a folder. The
	 * source is deleted only after a successful copy, and the delete result is ignored, so the
	 * source may remain.
	 */
	public static boolean moveFileTo(File srcFile, File destDir)
			throws IOException {
		boolean iscopy = FileSystemUtil.copyFileTo(srcFile, destDir);
		if (!iscopy) {
			return false;
		} else {
			FileSystemUtil.delFile(srcFile);
			return true;
		}
	}

	/**
	 * destDir must already exist as a directory. A file is removed from the source only when its
	 * move succeeds, and a subdirectory only when it is left empty.
	 */
	public static boolean moveFilesTo(File srcFiles, File destDir)
			throws IOException {
		File[] srcDirFiles;
		if (srcFiles.isDirectory() && destDir.isDirectory()) {
			srcDirFiles = srcFiles.listFiles();
			for (int i = 0; i < srcDirFiles.length; i++) {
				if (srcDirFiles[i].isFile()) {
					// 获得目的地文件
					File oneDestFile = new File(destDir.getPath() + "//"
							+ srcDirFiles[i].getName());
					// 调用文件移动的方法
					if (FileSystemUtil.moveFileTo(srcDirFiles[i], oneDestFile)) {
						FileSystemUtil.delFile(srcDirFiles[i]);
					}
				} else if (srcDirFiles[i].isDirectory()) {
					// 获得目的地为目录
					File oneDestFile = new File(destDir.getPath() + "//"
							+ srcDirFiles[i].getName());
					oneDestFile.mkdirs();
					// 调用文件夹移动的方法
					FileSystemUtil.moveFilesTo(srcDirFiles[i], oneDestFile);
					srcDirFiles[i].delete();
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Returns false if either argument is null; otherwise it joins path and fileName with a
	 * separator, so path need not end with one.
	 */
	public static boolean fileIsExist(String path, String fileName) {
		boolean result = false;
		if (path == null || fileName == null) {
			return result;
		}
		File file = new File(path + "//" + fileName);
		result = file.exists();
		return result;
	}

	// 删除所有文件
	public static boolean deleteFile(String dirPath) {
		// 根据物理路径获取文件夹
		File file = new File(dirPath);
		return deleteFile(file);
	}

	// 删除所有文件
	public static boolean deleteFile(File dirFile) {
		boolean result = false;
		// 判断是否存在目录
		if (dirFile == null || !dirFile.isDirectory()) {
			return result;
		}

		File[] list = dirFile.listFiles();
		if (list == null || list.length == 0) {
			return true;
		}
		result = true;

		for (File f : list) {
			try {
				if (f == null || !f.isDirectory()) {
					f.delete();
				} else {
					deleteFile(f);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}

		}
		return result;
	}

	// 删除不在列表中的文件
	public static boolean deleteOtherFile(JSONArray fileNames, String dirPath) {
		Log.d("FileSystemUtil", "delete Other File dir:" + dirPath);
		boolean isCanDone = false;
		// 根据物理路径获取文件夹
		File dirFile = new File(dirPath);
		// 判断是否存在目录
		File[] list = dirFile.listFiles();
		if (list == null) {
			return isCanDone;
		}
		isCanDone = true;
		int fileNum = fileNames == null ? 0 : fileNames.length();
		Log.d("FileSystemUtil", "delet eOther File > file numm:" + fileNum);

		for (File f : list) {
			boolean isDelete = true;
			if (fileNum > 0) {
				for (int i = 0; i < fileNum; i++) {
					try {
						String fileName = fileNames.getString(i);
						if (f.getName().equals(fileName)) {
							isDelete = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (isDelete) {
					f.delete();
				}
			} else {
				f.delete();
			}

		}

		return isCanDone;
	}

	// 删除最后修改时间早于指定时间的文件
	public static boolean deleteFileByTime(Long time, String dirPath) {
		Log.d("FileSystemUtil", "delete File by time:" + time + "/dir:"
				+ dirPath);
		boolean isCanDone = false;
		// 根据物理路径获取文件夹
		File dirFile = new File(dirPath);
		// 判断是否存在目录
		File[] list = dirFile.listFiles();
		if (list == null) {
			return isCanDone;
		}
		isCanDone = true;

		for (File f : list) {
			if (f.lastModified() < time) {
				f.delete();
			}
		}
		return isCanDone;
	}

	/* 获取单个文件的size */
	public static long getFileSize(File f) {
		long size = 0;
		if (f.exists()) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(f);
				size = f.length();
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			Log.d("FileSystemUtil", "get file size:file not exist!");
		}
		return size;
	}

	/* 获取文件夹的大小 */
	public static long getDirFilesSize(File f) {
		long size = 0;
		if (f.isDirectory()) {
			File flist[] = f.listFiles();
			if (flist != null) {
				for (File temp : flist) {
					size += getDirFilesSize(temp);
				}
			}
		} else {
			size = getFileSize(f);
		}
		return size;
	}

}
