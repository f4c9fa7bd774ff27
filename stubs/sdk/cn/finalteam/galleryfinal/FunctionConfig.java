// Stand-in for GalleryFinal's FunctionConfig (cn.finalteam.galleryfinal): the settings of one pick,
// made by its Builder. The picker reads the max size (setMutiSelectMaxSize) and the preselected
// photos (setSelected). b(), c(), d() and e() keep the minified names that the app calls: they are
// the library's switches for its own edit, crop, rotate and camera screens, which this stand-in has
// none of, so they change nothing.
package cn.finalteam.galleryfinal;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class FunctionConfig {

    final int maxSize;
    final List<PhotoInfo> selected;

    private FunctionConfig(Builder builder) {
        maxSize = builder.maxSize;
        selected = builder.selected;
    }

    public static class Builder {
        private int maxSize;
        private List<PhotoInfo> selected = new ArrayList<>();

        public Builder setMutiSelectMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setSelected(List<PhotoInfo> selected) {
            this.selected = new ArrayList<>(selected);
            return this;
        }

        public Builder b(boolean enable) {
            return this;
        }

        public Builder c(boolean enable) {
            return this;
        }

        public Builder d(boolean enable) {
            return this;
        }

        public Builder e(boolean enable) {
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
