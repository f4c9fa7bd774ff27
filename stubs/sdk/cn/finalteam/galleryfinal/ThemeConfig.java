// Stand-in for GalleryFinal's ThemeConfig (cn.finalteam.galleryfinal): the library's preset theme
// DEFAULT. There is no picker screen to colour.
package cn.finalteam.galleryfinal;

public class ThemeConfig {

    public static final ThemeConfig DEFAULT = new ThemeConfig();
}
