/*
 * Carries article, submit and topic ids plus user details between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order
 * (articleId, submitId, openId, userIconUrl, userNickName, userRoles, tpId, then
 * topicArticleStatus), which differs from the declaration order. A new field has to go in at the
 * same position in both.
 */
package com.cn21.android.news.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AuditArticleEntity implements Parcelable {
    // openid
    public String openId;
    public String userRoles;
    public String tpId;
    // 用户头像
    public String userIconUrl;

    // 用户昵称
    public String userNickName;

    public String articleId;

    public String submitId;

    public int topicArticleStatus;


    AuditArticleEntity(Parcel in) {
        articleId = in.readString();
        submitId = in.readString();
        openId = in.readString();
        userIconUrl = in.readString();
        userNickName = in.readString();
        userRoles=in.readString();
        tpId=in.readString();
        topicArticleStatus = in.readInt();
    }

    /**
     * Parcel unmarshalling looks up CREATOR, which rebuilds the object through the package-private
     * Parcel constructor.
     */
    public static final Creator<AuditArticleEntity> CREATOR = new Creator<AuditArticleEntity>() {
        @Override
        public AuditArticleEntity createFromParcel(Parcel in) {
            return new AuditArticleEntity(in);
        }

        @Override
        public AuditArticleEntity[] newArray(int size) {
            return new AuditArticleEntity[size];
        }
    };

    public AuditArticleEntity() {

    }


    @Override
    public int describeContents() {
        // Returning 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(articleId);
        dest.writeString(submitId);
        dest.writeString(openId);
        dest.writeString(userIconUrl);
        dest.writeString(userNickName);
        dest.writeString(userRoles);
        dest.writeString(tpId);
        dest.writeInt(topicArticleStatus);
    }

}
