/*
 * Extends AlbumBean with the local path of a cached audio file.
 */
package com.jalsaza.universitypie.model.usuallyModel;

import android.annotation.SuppressLint;

import com.jalsaza.universitypie.model.interfaceModel.AlbumBean;

@SuppressLint("ParcelCreator")
public class MusicCacheBean extends AlbumBean {
    public String cachePath;  //.mp3文件路径
}
