/*
 * A Parcelable FM entry with six string fields. writeToParcel and createFromParcel must use the
 * same field order, id, title, pic, music, duration, size, because a Parcel is read back strictly
 * in write order. A new field has to be added at the same position in both methods.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * FM 单集（专辑条目）
 */
public class AlbumBean implements Parcelable {
    public String id;
    public String title;
    public String pic;
    public String music; //音频地址
    public String duration; //时长
    public String size; //文件大小，字节

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(pic);
        dest.writeString(music);
        dest.writeString(duration);
        dest.writeString(size);
    }

    /**
     * CREATOR is the public static field Android looks up to rebuild AlbumBean objects and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<AlbumBean> CREATOR = new Parcelable.Creator<AlbumBean>() {
        @Override
        public AlbumBean[] newArray(int size) {
            return new AlbumBean[size];
        }

        @Override
        public AlbumBean createFromParcel(Parcel in) {
            AlbumBean bean = new AlbumBean();
            bean.id = in.readString();
            bean.title = in.readString();
            bean.pic = in.readString();
            bean.music = in.readString();
            bean.duration = in.readString();
            bean.size = in.readString();
            return bean;
        }
    };
}
