// Stand-in for GalleryFinal's PauseOnScrollListener (cn.finalteam.galleryfinal), which the app
// extends and hands to CoreConfig. With no picker screen there is no photo grid to scroll.
package cn.finalteam.galleryfinal;

public abstract class PauseOnScrollListener {

    public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
    }
}
