/*
 * A Glide module that makes decoded images prefer the 32-bit ARGB_8888 format over Glide's default
 * and registers no extra components.
 */
package cn.com.elrotor.xhncommon.util;

import android.content.Context;

/**
 * Glide配置类
 */
public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide registry) {
    }
}
