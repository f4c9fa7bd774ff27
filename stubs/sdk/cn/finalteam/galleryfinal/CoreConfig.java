// Stand-in for GalleryFinal's CoreConfig (cn.finalteam.galleryfinal): what GalleryFinal.init keeps.
// The picker reads only the function config, used when a pick passes none; the image loader, theme,
// scroll listener and the animation switch serve the library's picker screen, which this stand-in
// has none of.
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {

    final FunctionConfig functionConfig;

    private CoreConfig(Builder builder) {
        functionConfig = builder.functionConfig;
    }

    public static class Builder {
        private FunctionConfig functionConfig;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
        }

        public Builder setFunctionConfig(FunctionConfig functionConfig) {
            this.functionConfig = functionConfig;
            return this;
        }

        public Builder setPauseOnScrollListener(PauseOnScrollListener listener) {
            return this;
        }

        public Builder setNoAnimcation(boolean noAnimcation) {
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }
}
