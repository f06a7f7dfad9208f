/*
 * Wraps an untyped storage volume object and reads its path and removability by calling the
 * same-named methods through ReflectionHelper. If a call throws, it returns null or false instead.
 */
package com.cn21.android.news.utils;

public class StorageVolumeWrapper {
	private Object mStorageVolume;

	public StorageVolumeWrapper(Object StorageVolume) {
		mStorageVolume = StorageVolume;
	}

	public String getPath() {
		String path =null;
		try {
			path = (String) ReflectionHelper.invokeMethod(mStorageVolume,
					"getPath", null);
		} catch (Exception e) {
		}
		return path;
	}
	
	public boolean isRemovable() {
		boolean isRemovable=false;
		try {
			isRemovable=(Boolean) ReflectionHelper.invokeMethod(mStorageVolume,
					"isRemovable", null);
		} catch (Exception e) {
		}
		return isRemovable;
	}

	public Object getStorageVolume() {
		return mStorageVolume;
	}
}
