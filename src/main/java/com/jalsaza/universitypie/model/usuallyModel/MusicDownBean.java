package com.jalsaza.universitypie.model.usuallyModel;

import android.annotation.SuppressLint;

@SuppressLint("ParcelCreator")
public class MusicDownBean extends MusicCacheBean{
    public String datCachePath;  //.dat文件路径
    public int datCacheProgress;  //.dat文件缓存进度,单位%
    public boolean isDownFinished;  // 此 已被缓存为Dat文件的Music是否被 成功下载
    /**
     * A larger downOrder means a later download, so sorting by it gives download order.
     */
    public long downOrder;  //下载顺序,越大 说明 下载的越 晚
    public long datCacheHasWrittend; //已经向 .dat文件里面 写入了多少字节
    public int downState;   //断点续传状态

}
