/*
 * Launches either the camera or the gallery with startActivityForResult and turns the result into
 * a file path. For the camera it chooses the target file itself and keeps its path in photoPath.
 * That path is saved and restored across recreation, because the camera can run while this
 * activity is destroyed. For the gallery it resolves the returned URI with UriPathUtils. Every
 * result ends with finish(), and only a non-null path is broadcast.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.AppDirUtils;
import com.cn21.android.news.utils.zxing.decoding.UriPathUtils;

import java.io.File;

/**
 * 选图片的底部弹出页：拍照或从相册选一张，以广播 com.cn21.news.getPhotoFileName（photoFileName 为图片路径）
 * 交给打开它的页面，然后关闭；取消时直接关闭。
 */
public class SelectPicPopupWindow extends Activity implements View.OnClickListener {

	public static final String ACTION_PHOTO_SELECTED = "com.cn21.news.getPhotoFileName";

	/**
	 * These request codes tell onActivityResult which picker answered.
	 */
	private static final int REQUEST_TAKE_PHOTO = 1;
	private static final int REQUEST_PICK_PHOTO = 2;

	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_popup);
		findViewById(R.id.select_pic_take_photo).setOnClickListener(this);
		findViewById(R.id.select_pic_pick_photo).setOnClickListener(this);
		findViewById(R.id.select_pic_cancel).setOnClickListener(this);
		if (savedInstanceState != null) {
			// Without this restore, a recreated activity would no longer know where the camera
			// wrote the photo.
			photoPath = savedInstanceState.getString("photoPath");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoPath", photoPath);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.select_pic_take_photo) {
			// The file name is a millisecond timestamp, so each capture gets a new file in the
			// photo directory.
			photoPath = new File(AppDirUtils.getPhotoDir(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes through this content URI, and the authority string must match the
			// FileProvider declared for the app.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.cn21.android.news.fileprovider", new File(photoPath)));
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);
		} else if (id == R.id.select_pic_pick_photo) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_PICK_PHOTO);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;
		// A cancelled or failed result leaves path null, so nothing is broadcast and the page
		// simply closes.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_TAKE_PHOTO) {
				// The camera returns no path of its own, so the path chosen before launch is used.
				path = photoPath;
			} else if (requestCode == REQUEST_PICK_PHOTO && data != null) {
				path = UriPathUtils.getPath(this, data.getData());
			}
		}
		if (path != null) {
			Intent selected = new Intent(ACTION_PHOTO_SELECTED);
			selected.putExtra("photoFileName", path);
			sendBroadcast(selected);
		}
		finish();
	}
}
