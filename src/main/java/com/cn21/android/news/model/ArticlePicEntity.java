/*
 * Picture record that can cross Android components as a Parcelable and can also be
 * Java-serialized. clone relies on Object.clone, and copy builds the same shallow copy field by
 * field. writeToParcel and the private Parcel constructor must read and write the same ten fields
 * in the same order, or the rebuilt object gets shifted values.
 */
package com.cn21.android.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ArticlePicEntity implements Parcelable, Serializable, Cloneable {

	public String id;
	public String picUrl;
	public String originalPicUrl;

	public String keyGifPicUrl;

	public int picWidth;
	public int picHeight;

	/**
	 * 是否为gif
	 */
	public int isGif;
	public int isKeyGif;

	/**
	 * 图片是否已加载
	 */
	public int isPicLoad;
	/**
	 * 图片是否出错
	 */
	public int isFail;

	/**
	 * A shallow copy: the string fields are shared, which is harmless because strings are
	 * immutable, and the int fields are duplicated.
	 */
	@Override
	public ArticlePicEntity clone() {
		ArticlePicEntity picEntity = null;
		try {
			picEntity = (ArticlePicEntity) super.clone();
		} catch (CloneNotSupportedException e) {
			picEntity = this.copy();
		}
		return picEntity;
	}

	/**
	 * Copies all ten fields explicitly; a new field has to be added here as well as to the parcel
	 * code.
	 */
	public ArticlePicEntity copy() {
		ArticlePicEntity picEntity = new ArticlePicEntity();
		picEntity.picUrl = this.picUrl;
		picEntity.id = this.id;
		picEntity.originalPicUrl = this.originalPicUrl;
		picEntity.keyGifPicUrl = this.keyGifPicUrl;
		picEntity.picHeight = this.picHeight;
		picEntity.picWidth = this.picWidth;
		picEntity.isKeyGif = this.isKeyGif;
		picEntity.isFail = this.isFail;
		picEntity.isGif = this.isGif;
		picEntity.isPicLoad = this.isPicLoad;
		return picEntity;
	}

	/**
	 * Zero, because the parcel holds only strings and ints and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Order: four strings (id, picUrl, originalPicUrl, keyGifPicUrl), then six ints; the
	 * constructor below reads them back in exactly this sequence.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(picUrl);
		dest.writeString(originalPicUrl);
		dest.writeString(keyGifPicUrl);
		dest.writeInt(picWidth);
		dest.writeInt(picHeight);
		dest.writeInt(isGif);
		dest.writeInt(isKeyGif);
		dest.writeInt(isPicLoad);
		dest.writeInt(isFail);

	}

	/**
	 * Android looks up this static CREATOR by name to rebuild instances and arrays from a Parcel.
	 */
	public static final Creator<ArticlePicEntity> CREATOR = new Creator<ArticlePicEntity>() {
		@Override
		public ArticlePicEntity createFromParcel(Parcel in) {
			return new ArticlePicEntity(in);
		}

		@Override
		public ArticlePicEntity[] newArray(int size) {
			return new ArticlePicEntity[size];
		}
	};

	/**
	 * An explicit no-argument constructor is needed because declaring the private Parcel
	 * constructor removes the default one; copy depends on it.
	 */
	public ArticlePicEntity() {
	}

	private ArticlePicEntity(Parcel in) {
		id = in.readString();
		picUrl = in.readString();
		originalPicUrl = in.readString();
		keyGifPicUrl = in.readString();
		picWidth = in.readInt();
		picHeight = in.readInt();
		isGif = in.readInt();
		isKeyGif = in.readInt();
		isPicLoad = in.readInt();
		isFail = in.readInt();

	}
}
