package com.jalsaza.universitypie.utils;

import android.content.Context;
import android.support.annotation.Keep;

import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;

@Keep
public class GlideModelConfig implements com.bumptech.glide.e.a_2 {

    private int diskSize = 1024 * 1024 * 100;
    private long memorySize = Runtime.getRuntime().maxMemory();

    @Override
    public void applyOptions(Context context, h_2 builder) {

        /**
         * 这里设置默认的缓存目录大小
         */
        builder.a(new com.bumptech.glide.load.b.b.g(context, diskSize));
        builder.a(new com.bumptech.glide.load.b.b.f(context, "cache", diskSize));
        // for memorycache
        com.bumptech.glide.load.b.b.j calculator = new com.bumptech.glide.load.b.b.j(context);
        int defaultMemoryCacheSize = calculator.a();
        int defaultBitmapPoolSize = calculator.b();

        builder.a(new com.bumptech.glide.load.b.b.h(defaultMemoryCacheSize));
        builder.a(new com.bumptech.glide.load.b.a.f(defaultBitmapPoolSize));
        // override the calculated sizes with a share of the max heap
        int cacheSize = (int) (AppUtils.isHighMemoryDevice() ? memorySize / 8 : memorySize / 15);
        EventLogger.logEvent("MemoryCache", cacheSize + "  size");
        builder.a(new com.bumptech.glide.load.b.b.h(cacheSize));
        builder.a(new com.bumptech.glide.load.b.a.f(cacheSize));

        builder.a(com.bumptech.glide.load.a_2.PREFER_RGB_565);

    }

    @Override
    public void registerComponents(Context context, g_2 registry) {

    }
}
