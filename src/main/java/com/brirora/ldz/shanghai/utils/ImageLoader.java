/*
 * Static helpers that start Glide loads into an ImageView, printing and swallowing any exception,
 * and skipping the load when the context is null. with loads a URL as it is, circle applies the
 * caller's transformation and keys the cache on a stored login time, and circle2 applies a
 * transformation to one fixed drawable.
 */
package com.brirora.ldz.shanghai.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.signature.StringSignature;
import com.brirora.ldz.shanghai.R;

/**
 * Glide 加载图片
 */
public class ImageLoader {

    /**
     * 加载原图
     */
    public static void with(Context context, String url, int error, ImageView imageView) {
        try {
            if (context != null) {
                // An error of 0 means no drawable was given, so the load runs without one; any
                // other value is shown both while loading and on failure.
                if (error == 0) {
                    Glide.with(context).load(url).into(imageView);
                } else {
                    Glide.with(context).load(url).placeholder(error).error(error).into(imageView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片圆形处理
     */
    public static void circle(Context context, String url, Transformation transformation, ImageView imageView) {
        if (context != null) {
            try {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // The signature becomes part of Glide's cache key, so a changed loginTime value
                // makes Glide load the image again instead of reusing the cached copy; an absent
                // key gives the empty default.
                String loginTime = sp.getString("loginTime", "");
                Glide.with(context).load(url).signature(new StringSignature(loginTime)).bitmapTransform(transformation).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 图片圆形处理
     */
    public static void circle2(Context context, Transformation transformation, ImageView imageView) {
        if (context != null) {
            try {
                Glide.with(context).load(R.drawable.icon_huhu3).bitmapTransform(transformation).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
