/*
 * Sets Glide's caches and decode format when Glide initialises: a 100 MiB disk cache, a memory
 * cache and bitmap pool sized from the maximum heap, and RGB_565 decoding. Each later setter call
 * for the same option replaces the earlier one, so the last value set here is the one Glide builds
 * with.
 */
package com.jalsaza.universitypie.utils;

import android.content.Context;
import android.support.annotation.Keep;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

@Keep
public class GlideModelConfig implements com.bumptech.glide.module.GlideModule {

    /**
     * 1024 * 1024 * 100 = 104,857,600 bytes, the size limit handed to the disk cache factories.
     */
    private int diskSize = 1024 * 1024 * 100;
    private long memorySize = Runtime.getRuntime().maxMemory();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        /**
         * 这里设置默认的缓存目录大小
         */
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, diskSize));
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory(context, "cache", diskSize));
        // for memorycache
        com.bumptech.glide.load.engine.cache.MemorySizeCalculator calculator = new com.bumptech.glide.load.engine.cache.MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        builder.setMemoryCache(new com.bumptech.glide.load.engine.cache.LruResourceCache(defaultMemoryCacheSize));
        builder.setBitmapPool(new com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool(defaultBitmapPoolSize));
        // override the calculated sizes with a share of the max heap
        int cacheSize = (int) (AppUtils.isHighMemoryDevice() ? memorySize / 8 : memorySize / 15);
        EventLogger.logEvent("MemoryCache", cacheSize + "  size");
        builder.setMemoryCache(new com.bumptech.glide.load.engine.cache.LruResourceCache(cacheSize));
        builder.setBitmapPool(new com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool(cacheSize));

        // RGB_565 uses 2 bytes per pixel instead of 4, which halves decoded bitmap memory but
        // drops alpha and some colour depth.
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565);

    }

    @Override
    public void registerComponents(Context context, Glide registry) {

    }
}
