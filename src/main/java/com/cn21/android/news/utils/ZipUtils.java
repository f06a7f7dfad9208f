/*
 * Extracts every entry of a zip file into a destination directory, creating folders as needed.
 * Each entry's path is resolved canonically; entries that would land outside the directory, and
 * files that already exist, are skipped. Any exception ends the extraction early, and the finally
 * block closes the zip and the last streams that were opened.
 */
package com.cn21.android.news.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    public static void unzip(File srcFile, String destDirPath) {
        ZipFile zipFile = null;
        OutputStream os = null;
        InputStream is = null;
        //目标目录不存在则创建
        File destDir = new File(destDirPath);
        if (!destDir.exists()) {
            // mkdir creates only the last folder, so destDirPath's parent must already exist, or
            // extraction fails when the first file is written.
            destDir.mkdir();
        }
        try {
            zipFile = new ZipFile(srcFile);
            // The trailing separator makes the prefix check match whole folder names, so /out2/x
            // is not taken as being inside /out.
            String destCanonicalPath = destDir.getCanonicalPath() + File.separator;
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String path = destDirPath + File.separator + entry.getName();
                File desFile = new File(path);
                // Entries whose canonical path resolves outside the destination, for example
                // through "../", are skipped without notice.
                if (!desFile.getCanonicalPath().startsWith(destCanonicalPath)) {
                    continue;
                }
                // Existing files and folders are left untouched, so extracting again never
                // overwrites earlier content.
                if (!desFile.exists()) {
                    File fileDir = desFile.getParentFile();
                    if (!fileDir.exists()) {
                        // Parent folders are created here because zip entries may list files
                        // before their folders.
                        fileDir.mkdirs();
                    }
                    if (!entry.isDirectory()) {
                        //创建出所有的文件
                        desFile.createNewFile();
                        is = zipFile.getInputStream(entry);
                        //将文件内容写到这个文件中
                        os = new FileOutputStream(desFile);
                        int len;
                        // A 1 MiB buffer is allocated again for each file entry.
                        byte[] buf = new byte[1024 * 1024];
                        while ((len = is.read(buf)) > 0) {
                            os.write(buf, 0, len);
                        }
                        // The streams are closed after each entry; the finally block only matters
                        // when an exception stops the copy part way, leaving a partly written file
                        // in place.
                        is.close();
                        os.close();
                    } else {
                        //如果是文件夹，就创建个文件夹
                        desFile.mkdirs();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipFile != null) {
                //关掉这些流
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
