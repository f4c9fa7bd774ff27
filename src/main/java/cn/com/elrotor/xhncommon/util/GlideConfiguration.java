package cn.com.elrotor.xhncommon.util;

import android.content.Context;

/**
 * Glide配置类
 */
public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public void a(Context context, com.bumptech.glide.m builder) {
        builder.a(com.bumptech.glide.load.a_2.PREFER_ARGB_8888);
    }

    @Override
    public void a(Context context, com.bumptech.glide.l registry) {
    }
}
