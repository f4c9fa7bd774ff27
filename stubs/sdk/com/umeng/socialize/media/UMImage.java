// Stand-in for Umeng share's com.umeng.socialize.media.UMImage: the picture attached to a share
// (an image resource of the app); no platform receives it.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * Keeps nothing; the library's UMImage loads the resource as the image it sends.
 */
public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
