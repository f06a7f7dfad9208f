package com.cn21.android.news;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Test stand-in for the system media provider. Starting the camera with a file:// output asks it
 * to scan the file (Intent.migrateExtraStreamToClipData) and puts the address it answers in place
 * of the file:// one; this one answers the file's own file:// address.
 */
public class MediaScanStandIn extends ContentProvider {

    public static void install() {
        Robolectric.setupContentProvider(MediaScanStandIn.class, "media");
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
