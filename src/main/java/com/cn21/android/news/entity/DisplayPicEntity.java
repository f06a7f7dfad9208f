/*
 * Describes one picture for display and can travel through Java serialization or through an
 * Android Parcel. writeToParcel and the private Parcel constructor handle the same six string
 * fields in the same order. Equality and hashing depend on id alone, so two copies with the same
 * id count as the same picture in sets and maps.
 */
package com.cn21.android.news.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DisplayPicEntity implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;
    public String createTime;
    public String id;
    public String pictureMemo;
    public String pictureTitle;
    public String pictureUrl;
    public String articleId;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back. A new field must
     * be added at the same position in both, or every later field is read into the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createTime);
        dest.writeString(id);
        dest.writeString(pictureMemo);
        dest.writeString(pictureTitle);
        dest.writeString(pictureUrl);
        dest.writeString(articleId);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances from a Parcel. It
     * delegates to the private constructor and sizes arrays on request.
     */
    public static final Parcelable.Creator<DisplayPicEntity> CREATOR = new Parcelable.Creator<DisplayPicEntity>() {
        @Override
        public DisplayPicEntity createFromParcel(Parcel in) {
            return new DisplayPicEntity(in);
        }

        @Override
        public DisplayPicEntity[] newArray(int size) {
            return new DisplayPicEntity[size];
        }
    };

    private DisplayPicEntity(Parcel in) {
        this.createTime = in.readString();
        this.id = in.readString();
        this.pictureMemo = in.readString();
        this.pictureTitle = in.readString();
        this.pictureUrl = in.readString();
        this.articleId = in.readString();
    }

    public DisplayPicEntity() {

    }

    /**
     * Two pictures are equal when their ids match, with two null ids counting as equal; all other
     * fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        boolean b = false;
        if (o != null && o instanceof DisplayPicEntity) {
            DisplayPicEntity input = (DisplayPicEntity) o;
            if (this.id == null ? input.id == null : this.id.equals(input.id))
                b = true;
        }
        return b;
    }

    /**
     * Consistent with equals: a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
