/*
 * Writes a bitmap as a JPEG file, either to one of the two fixed share-screen paths in the app
 * image directory or to any other path. The file is written at quality 20 only if it does not
 * exist yet. It is deleted again when compression reports failure or when writing or closing
 * throws, so no partly written file is left.
 */
package com.cn21.android.news.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareImageUtils {

    public static final String shareScreenPath = AppDirs.getImageDir()+"/share_screen.jpg";
    public static final String shareScreenWxPath = AppDirs.getImageDir()+"/share_screen_wx.jpg";

    public static void saveBitmap(Bitmap bitmap,String fileName) {
        // The image directory is created before the early return, so it exists even when nothing
        // gets written.
        if(!AppDirs.getImageDir().exists()){
            AppDirs.getImageDir().mkdirs();
        }
        FileOutputStream fileOutputStream=null;
        boolean saved = false;
        // An existing file is never overwritten, so a caller who wants fresh content must delete
        // the file first.
        if(new File(fileName).exists()  || bitmap == null){
            return;
        }
        try {
            fileOutputStream = new FileOutputStream(fileName);
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG,20,fileOutputStream);
            fileOutputStream.flush();
        }catch (IOException e) {
            saved = false;
            e.printStackTrace();
        }finally {
            if(fileOutputStream != null){
                try {
                    fileOutputStream.close();
                }catch (IOException e){
                    saved = false;
                    e.printStackTrace();
                }
            }
            if(!saved){
                new File(fileName).delete();
            }
        }
    }
}
