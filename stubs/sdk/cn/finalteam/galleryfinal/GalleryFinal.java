// Stand-in for GalleryFinal's GalleryFinal (cn.finalteam.galleryfinal), the photo picker that no
// registry serves. There is no picker screen: a pick answers at once, through the caller's callback
// and with its request code, with the image files that a run or a test has put in the device's
// pictures folder (Environment.DIRECTORY_PICTURES), newest first.
package cn.finalteam.galleryfinal;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {

    private static CoreConfig coreConfig;

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int reqeustCode, String errorMsg);
    }

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    /**
     * Picks several photos: the preselected ones, then the newest pictures, up to the config's
     * max size. Without a config the one given to init is used.
     */
    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        if (config == null && coreConfig != null) {
            config = coreConfig.functionConfig;
        }
        if (config == null) {
            callback.onHanlderFailure(requestCode, "请先初始化GalleryFinal");
            return;
        }
        answer(requestCode, config.selected, config.maxSize, callback);
    }

    /** Takes a photo: the newest picture stands for the one the camera has just saved. */
    public static void openCamera(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        answer(requestCode, new ArrayList<PhotoInfo>(), 1, callback);
    }

    private static void answer(int requestCode, List<PhotoInfo> selected, int maxSize,
                               OnHanlderResultCallback callback) {
        List<PhotoInfo> result = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (PhotoInfo photo : selected) {
            if (result.size() < maxSize) {
                result.add(photo);
                paths.add(photo.getPhotoPath());
            }
        }
        for (File file : pictures()) {
            if (result.size() >= maxSize) {
                break;
            }
            if (!paths.contains(file.getPath())) {
                PhotoInfo photo = new PhotoInfo();
                photo.setPhotoPath(file.getPath());
                result.add(photo);
            }
        }
        if (result.isEmpty()) {
            callback.onHanlderFailure(requestCode, "没有可选的照片");
        } else {
            callback.onHanlderSuccess(requestCode, result);
        }
    }

    /** The image files in the pictures folder, newest first. */
    private static List<File> pictures() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] files = dir.listFiles();
        List<File> images = new ArrayList<>();
        if (files == null) {
            return images;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File left, File right) {
                return Long.compare(right.lastModified(), left.lastModified());
            }
        });
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
                images.add(file);
            }
        }
        return images;
    }
}
