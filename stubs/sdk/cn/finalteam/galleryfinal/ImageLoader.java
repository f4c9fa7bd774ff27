// Stand-in for GalleryFinal's ImageLoader (cn.finalteam.galleryfinal), which the app implements and
// hands to CoreConfig. With no picker screen nothing is shown, so nothing is asked of it.
package cn.finalteam.galleryfinal;

public interface ImageLoader {
}
