/*
 * Maps a local image path to its thumbnail address by returning the path unchanged.
 */
package com.jalsaza.universitypie.utils;

public class ImageUtils {

    /**
     * 本地图片的缩略图地址：没有单独的缩略图文件时用原图，由加载时按控件大小缩放
     */
    public static String getThumbnailUrl(String localUrl) {
        return localUrl;
    }
}
