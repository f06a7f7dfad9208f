/*
 * Tag or topic item for lists, told apart by wordType (TYPE_TAG or TYPE_TOPIC), that can travel
 * through a Parcel. equals and hashCode depend only on wordType and tagName, so tagId and the
 * other fields do not affect set or map lookups. Parcel write order and read order must stay in
 * step.
 */
package com.cn21.android.news.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 标签实体
 */

public class TagEntity extends BaseItemEntity implements Parcelable {

    public static final int TYPE_TAG = 0; //标签(一级)
    public static final int TYPE_TOPIC = 1;//话题(二级)

    public int tagId;           //标签id
    public int wordType;        //标签type  0代表标签(默认)  1代表话题
    public String tagName;      //标签名称
    public String description;   //关于标签的描述,可能没有
    public String linkUrl;      //配置链接，不一定有
    public int notClickable;    //不可点击的标签,0或者null，表示默认可以点击,1表示影藏,2表示不可点击

    @Override
    public int getItemViewType() {
        return 22;
    }

    public TagEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes tagId, wordType, tagName, linkUrl and notClickable in this order. The Parcel
     * constructor reads the same sequence, so adding a field means changing both at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.tagId);
        dest.writeInt(this.wordType);
        dest.writeString(this.tagName);
        dest.writeString(this.linkUrl);
        dest.writeInt(this.notClickable);
    }

    protected TagEntity(Parcel in) {
        this.tagId = in.readInt();
        this.wordType = in.readInt();
        this.tagName = in.readString();
        this.linkUrl = in.readString();
        this.notClickable = in.readInt();
    }

    public static final Creator<TagEntity> CREATOR = new Creator<TagEntity>() {
        @Override
        public TagEntity createFromParcel(Parcel source) {
            return new TagEntity(source);
        }

        @Override
        public TagEntity[] newArray(int size) {
            return new TagEntity[size];
        }
    };

    /**
     * Two distinct tags match only when they have the same wordType and a non-empty, equal
     * tagName. Tags whose names are null or empty equal nothing but themselves.
     */
    @Override
    public boolean equals(Object o) {
        boolean ret;
        if (this == o) {
            ret = true;
        } else if (!(o instanceof TagEntity)) {
            ret = false;
        } else {
            TagEntity tag2 = (TagEntity) o;
            if (this.wordType != tag2.wordType) {
                ret = false;
            } else if (!TextUtils.isEmpty(this.tagName) && this.tagName.equals(tag2.tagName)) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Example: wordType 1 and tagName "a" give 31 + 97 = 128. Equal tags share wordType and
        // tagName, so they always hash alike.
        return (wordType * 31) + (tagName == null ? 0 : tagName.hashCode());
    }
}
