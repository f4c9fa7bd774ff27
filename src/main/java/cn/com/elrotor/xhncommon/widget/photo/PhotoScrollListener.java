/*
 * Scroll listener for the image picker that hands both pause flags to its base class and adds
 * nothing.
 */
package cn.com.elrotor.xhncommon.widget.photo;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

/**
 * 交给图片选择器（GalleryFinal）的滚动监听：滚动、快速滑动时是否暂停加载图片
 */
public class PhotoScrollListener extends PauseOnScrollListener {

    public PhotoScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        super(pauseOnScroll, pauseOnFling);
    }
}
