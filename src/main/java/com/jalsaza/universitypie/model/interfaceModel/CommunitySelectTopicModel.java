/*
 * A Parcelable topic with six string fields, all written and read as strings. writeToParcel and
 * createFromParcel must keep the same order, id, title, send_type, img, join_num, desc, because a
 * Parcel is read back in write order. Reordering or adding a field in one method without the other
 * shifts every later value.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 话题的模型
 */
public class CommunitySelectTopicModel implements Parcelable {
    public String id;
    public String title;
    public String send_type; //1-投票话题 2-报照话题 其他-普通话题
    public String img; //话题图片
    public String join_num; //参与人数
    public String desc; //话题描述

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(send_type);
        dest.writeString(img);
        dest.writeString(join_num);
        dest.writeString(desc);
    }

    /**
     * CREATOR is the static field Android uses to rebuild single topics and arrays from a Parcel.
     */
    public static final Parcelable.Creator<CommunitySelectTopicModel> CREATOR = new Parcelable.Creator<CommunitySelectTopicModel>() {
        @Override
        public CommunitySelectTopicModel[] newArray(int size) {
            return new CommunitySelectTopicModel[size];
        }

        @Override
        public CommunitySelectTopicModel createFromParcel(Parcel in) {
            CommunitySelectTopicModel model = new CommunitySelectTopicModel();
            model.id = in.readString();
            model.title = in.readString();
            model.send_type = in.readString();
            model.img = in.readString();
            model.join_num = in.readString();
            model.desc = in.readString();
            return model;
        }
    };
}
