/*
 * Pairs a decoded Bitmap with a count number for display.
 */
package com.jalsaza.universitypie.model.usuallyModel;

import android.graphics.Bitmap;

/**
 * 图片相关Model
 */
public class ImageBean {
    public int number;   //编号，用来在通知栏显示的红色小圆圈里显示 数目
    public Bitmap bitmap;
}
