/*
 * Image preview entry that can be passed between Android components either as a Parcelable or
 * through Java serialization.
 */
package com.jalsaza.universitypie.model.usuallyModel;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PreviewImageBean implements  Parcelable, Serializable {
    public int index; //图片的序号
    public int isSelected; //1 被选择 ，0 未被选择； 在问题编辑删除图片时使用
    public String path;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(index);
        dest.writeInt(isSelected);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PreviewImageBean> CREATOR = new Parcelable.Creator<PreviewImageBean>() {
        @Override
        public PreviewImageBean[] newArray(int size) {
            return new PreviewImageBean[size];
        }

        @Override
        public PreviewImageBean createFromParcel(Parcel in) {
            PreviewImageBean image = new PreviewImageBean();
            image.path = in.readString();
            image.index = in.readInt();
            image.isSelected = in.readInt();
            return image;
        }
    };
}
