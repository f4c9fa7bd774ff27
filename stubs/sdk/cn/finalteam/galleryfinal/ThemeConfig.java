// Stand-in for GalleryFinal's ThemeConfig (cn.finalteam.galleryfinal): DEFAULT, the library's preset
// theme. There is no picker screen to colour.
package cn.finalteam.galleryfinal;

public class ThemeConfig {

    public static final ThemeConfig DEFAULT = new ThemeConfig();
}
