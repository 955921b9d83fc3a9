/*
 * Configures Glide's disk cache, placing it in a folder named GlideCache under the app's external
 * cache directory with a size cap of 100 * 1000 * 1000 = 100,000,000 bytes; no extra components
 * are registered.
 */
package com.brirora.ldz.shanghai.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide 图片缓存
 */

public class GlideCache implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 外部磁盘缓存大小
        int allCache = 100 * 1000 * 1000;
        builder.setDiskCache(new ExternalCacheDiskCacheFactory(context, "GlideCache", allCache));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
