package cn.com.elrotor.xhncommon.widget.photo;

import cn.finalteam.galleryfinal.ImageLoader;

/**
 * 交给图片选择器（GalleryFinal）的图片加载器
 */
public class PhotoImageLoader implements ImageLoader {
}
