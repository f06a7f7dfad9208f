/*
 * Paged response listing users with page number, count, size, total and a lastModified stamp, plus
 * the last seen open ids. Each UserItem is a list item that also implements Parcelable. Its
 * writeToParcel and private Parcel constructor move the same seventeen fields in the same order,
 * and CREATOR rebuilds items from a Parcel through that constructor.
 */
package com.cn21.android.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FriendsInfoListEntity extends BaseEntity {
    /**
     * Starts as an empty string rather than null, so it reads as "" until a response sets it; the
     * same holds for lastTargetOpenId.
     */
    public String lastOpenId = "";
    public String lastTargetOpenId = "";

    public int total;
    public int pageNum;
    public int pageCount;
    public int pageSize;
    public long lastModified;

    public ArrayList<UserItem> users;

    /**
     * Parcelable so items can be passed inside an Intent or Bundle; the field order in
     * writeToParcel and the Parcel constructor must stay identical, or values land in the wrong
     * fields.
     */
    public static class UserItem extends BaseItemEntity implements Parcelable {
        public String openid;
        public String nickName;
        public String iconUrl;
        public String bgImgUrl;
        public String fields;
        public String roles;
        public int concernCount;
        public int fansCount;
        public int isConcern;
        public int isAuthor;
        public int isVip;
        public int creditRank;
        public String memo;
        public String signature;
        public String contactName;
        public int isNew;
        public String remarkName;

        /**
         * Every user row reports view type 0, so all items share one layout.
         */
        @Override
        public int getItemViewType() {
            return 0;
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors or other special objects.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Strings and ints are written in a fixed sequence; adding a field means appending it
            // here and reading it at the same position in UserItem(Parcel).
            dest.writeString(openid);
            dest.writeString(nickName);
            dest.writeString(iconUrl);
            dest.writeString(bgImgUrl);
            dest.writeString(fields);
            dest.writeString(roles);
            dest.writeInt(concernCount);
            dest.writeInt(fansCount);
            dest.writeInt(isConcern);
            dest.writeInt(isAuthor);
            dest.writeInt(isVip);
            dest.writeInt(creditRank);
            dest.writeString(memo);
            dest.writeString(signature);
            dest.writeString(contactName);
            dest.writeInt(isNew);
            dest.writeString(remarkName);
        }

        /**
         * No-argument constructor for code that fills the public fields directly, since the Parcel
         * constructor is private.
         */
        public UserItem() {

        }

        /**
         * Reads fields back in exactly the order writeToParcel wrote them; for example, the sixth
         * read is roles and the seventh is concernCount.
         */
        private UserItem(Parcel in) {
            openid = in.readString();
            nickName = in.readString();
            iconUrl = in.readString();
            bgImgUrl = in.readString();
            fields = in.readString();
            roles = in.readString();
            concernCount = in.readInt();
            fansCount = in.readInt();
            isConcern = in.readInt();
            isAuthor = in.readInt();
            isVip = in.readInt();
            creditRank = in.readInt();
            memo = in.readString();
            signature = in.readString();
            contactName = in.readString();
            isNew = in.readInt();
            remarkName = in.readString();
        }

        /**
         * Required static factory the Android Parcelable mechanism looks up to recreate UserItem
         * instances and arrays of them.
         */
        public static final Creator<UserItem> CREATOR = new Creator<UserItem>() {
            @Override
            public UserItem createFromParcel(Parcel source) {
                return new UserItem(source);
            }

            @Override
            public UserItem[] newArray(int size) {
                // Returns an array of nulls of the requested size for the framework to fill.
                return new UserItem[size];
            }
        };
    }
}
