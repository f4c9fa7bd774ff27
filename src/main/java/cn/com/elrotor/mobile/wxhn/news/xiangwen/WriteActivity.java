/*
 * Lets a user write and submit a complaint, consultation or suggestion with up to PIC_LIMIT
 * photos. The type index picks which inputs are visible and which are checked before sending.
 * imagePaths drives the photo grid: chosen paths come first, and a trailing PLUS entry acts as the
 * add button while room is left. GalleryFinal and the item listeners edit that list and refresh
 * photoAdapter. Publishing goes through submit, which validates and starts UploadTask: it
 * compresses each photo, sends it in chunks, then posts the form with the returned image paths and
 * finishes the activity on success.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.browser.WebPageActivity;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.AreaApi;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.SweetAlert.SweetAlertDialog;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpConstants;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.ChunkedFile;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.OnValueChangeListener;
import cn.com.elrotor.xhncommon.util.ToastUtils;
import cn.com.elrotor.xhncommon.widget.ActionSheetDialog;
import cn.com.elrotor.xhncommon.widget.photo.MyGridView;
import cn.com.elrotor.xhncommon.widget.photo.PhotoGridAdapter;
import cn.com.elrotor.xhncommon.widget.photo.PhotoImageLoader;
import cn.com.elrotor.xhncommon.widget.photo.PhotoScrollListener;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UploadTask extends the raw AsyncTask type and casts its Object arrays to Void and Integer
 * arrays, which is what these suppressions cover.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class WriteActivity extends Activity implements OnClickListener {

    // Placeholder kept as the last element of imagePaths while fewer than PIC_LIMIT photos are
    // chosen; the grid item at that position opens the add-photo sheet. The form fields also start
    // from it.
    public static final String PLUS = "";

    // Largest number of real photos. Once imagePaths holds this many real paths, no PLUS
    // placeholder is appended.
    public static final int PIC_LIMIT = 9;

    // onActivityResult matches this code and appends cameraImagePath to the grid.
    public static final int REQUEST_TAKE_PHOTO = 10086;
    public static final int REQUEST_PICK_PHOTO = 10089;
    // getPhotoDir joins this to the external storage root with an extra "/" in front.
    private static final String PHOTO_DIR = "/wxhn/takephoto";

    private PhotoGridAdapter photoAdapter;
    private ImageView arrowImage, cancelImage;
    private TextView typeTextView;
    private TextView publishButton;
    private LinearLayout titleLayout, positionLayout, whoLayout;
    private EditText titleEdit, contentEdit, whoEdit, nameEdit, telEdit;
    private TextView positionText;
    private TextView expText;
    private TextView noticeText;

    // Index into TYPE_TITLES. It starts from the intent's "position" extra and changes only
    // through showType; submit reads it to pick the category and the checks.
    private int currentType = 0;
    // Indexed by currentType: 0 is a complaint, 1 a consultation and 2 a suggestion.
    public static final String[] TYPE_TITLES = new String[]{"发布投诉", "发布咨询", "发布建议"};

    // Path of the newest file from createCameraFile. onActivityResult inserts it in place of the
    // placeholder.
    private String cameraImagePath;
    // Ordered paths shown by photoGridView. Real photos come first, and the PLUS entry, when
    // present, is always last.
    private ArrayList<String> imagePaths;
    private MyGridView photoGridView;
    // Holds the latest task so that onDestroy can dismiss its progress dialog.
    private UploadTask uploadTask;
    // Add-photo action sheet. dialogChoiceListener dismisses it and sets it back to null before
    // acting on the choice.
    private Dialog dialog;

    // Sent as "cid". submit sets it from XiangwenTypeConfig according to currentType.
    private int categoryId;

    // Data
    private String title = PLUS;
    // submit fills these fields from the inputs. UploadTask then reads them on its background
    // thread to build the form.
    private String content = PLUS;
    private String position = PLUS;
    private String area = PLUS;
    private String unit = PLUS;
    private String contactName = PLUS;
    private String mobile = PLUS;
    // Exit confirmation, kept so that onDestroy can dismiss it if it is still showing.
    private SweetAlertDialog alertDialog;

    // Shared by showTypePopup, createPopup and togglePopup. Each replaces or dismisses whatever
    // popup is stored here.
    private PopupWindow popupWindow;

    // Request codes handed to GalleryFinal. Its results come back through galleryCallback, not
    // through onActivityResult.
    private final int cameraRequestCode = 1000;
    private final int pickRequestCode = 1001;


    // gallerycallbackconfig
    ThemeConfig themeConfig = null;
    // initGallery rebuilds this before each gallery open, so the selection cap matches the slots
    // still free.
    FunctionConfig galleryConfig = null;
    // initGallery replaces this with a new empty list, so the picker never starts with photos
    // preselected.
    private List<PhotoInfo> selectedPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish);
        // A missing extra gives 0, so the screen opens on the complaint layout by default.
        currentType = getIntent().getIntExtra("position", 0);
        initViews();
        // Must run after initViews, because it reads imagePaths.size() and initViews is where that
        // list is created.
        initGallery();
    }

    private void initViews() {
        cancelImage = (ImageView) this.findViewById(R.id.publish_cancel);
        typeTextView = (TextView) this.findViewById(R.id.publish_type);
        publishButton = (TextView) this.findViewById(R.id.publish_ok);
        arrowImage = (ImageView) this.findViewById(R.id.publish_arrow);
        cancelImage.setOnClickListener(this);
        typeTextView.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        titleLayout = (LinearLayout) this.findViewById(R.id.publish_title_layout);
        positionLayout = (LinearLayout) this.findViewById(R.id.publish_position_layout);
        photoGridView = (MyGridView) this.findViewById(R.id.publish_gridview);
        titleEdit = (EditText) this.findViewById(R.id.publish_title_et);
        contentEdit = (EditText) this.findViewById(R.id.publish_content_et);
        whoEdit = (EditText) this.findViewById(R.id.publish_who_et);
        whoLayout = (LinearLayout) this.findViewById(R.id.publish_who_layout);
        nameEdit = (EditText) this.findViewById(R.id.publish_name_et);
        telEdit = (EditText) this.findViewById(R.id.publish_tel_et);

        positionText = (TextView) this.findViewById(R.id.publish_position_tv);
        positionText.setOnClickListener(this);
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_tousu_loc);
        drawable.setBounds(0, 0, getResources().getDimensionPixelOffset(R.dimen.x8), getResources().getDimensionPixelOffset(R.dimen.x10));
        positionText.setCompoundDrawables(drawable, null, null, null);

        expText = (TextView) this.findViewById(R.id.publish_exp_tv);
        noticeText = (TextView) this.findViewById(R.id.tv_notice);
        noticeText.setOnClickListener(this);

        // Shows the layout for the starting type. An index outside 0..2 leaves every view as
        // inflated and keeps currentType unchanged.
        showType(currentType);

        imagePaths = new ArrayList<String>();
        photoAdapter = new PhotoGridAdapter(this, imagePaths);

        // The list starts with only the placeholder, so the grid first shows just the add button.
        imagePaths.add(PLUS);

        // 根据屏幕宽度计算列数及图片间距
        int horizontalSpace = 20;
        int imageWidth = 70;
        int columns;

        int totalwidth = CommonUtils.getScreenWidth(this) - CommonUtils.dpToPx(this, horizontalSpace * 2);
        int realImageWidth = CommonUtils.dpToPx(this, imageWidth);

        // Width minus 20dp margins on each side, divided by a 70dp cell. For example, a 1080px
        // screen at density 3 gives 960 / 210 = 4 columns. The leftover (960 - 840) / 3 = 40px
        // becomes the spacing, both horizontal and vertical.
        columns = totalwidth / realImageWidth;

        int ItemSpace = (totalwidth - realImageWidth * columns) / (columns - 1);

        photoGridView.setHorizontalSpacing(ItemSpace);
        photoGridView.setVerticalSpacing(ItemSpace);

        photoGridView.setAdapter(photoAdapter);
        photoGridView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish_cancel:
                confirmExit();
                break;
            case R.id.publish_type:// 选择类型
                showTypePopup(v);
                break;
            // Opens the notice page in WebPageActivity, passing the "url" and "title" extras it
            // reads.
            case R.id.tv_notice: {

                Intent intent = new Intent(this, WebPageActivity.class);
                intent.putExtra("url", "https://m.publisher.example/notice/xw.html");
                intent.putExtra("title", "用户投诉须知");
                startActivity(intent);

            }
            break;
            case R.id.publish_position_tv:
                // 获取位置
                position = PreferenceHelper.getCityAndDistrict(this);
                if (!TextUtils.isEmpty(position)) {
                    positionText.setText(position);
                } else {
                    positionText.setText("无法获取您的位置");
                    positionText.setEnabled(false);
                }
                break;
            case R.id.publish_ok:
                // 确定
                if (Build.VERSION.SDK_INT < 23) {
                    submit();
                } else {
                    // While a Dexter request is already open, a second tap is ignored rather than
                    // starting another prompt.
                    if (!Dexter.isRequestOngoing()) {
                        String permissions[] = new String[]{Manifest.permission.READ_PHONE_STATE};
                        Dexter.checkPermission(new com.karumi.dexter.listener.single.CompositePermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                submit();
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                ToastUtils.showToast(WriteActivity.this, "没有获得权限,授权后才能使用该功能");
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Continues straight to the system prompt without showing any
                                // rationale of its own.
                                token.continuePermissionRequest();
                            }
                        }), permissions[0]);
                    }
                }
                break;
        }
    }

    private void submit() {
        // Every value is trimmed first, so input made only of spaces counts as empty in the checks
        // below.
        title = titleEdit.getText().toString().trim();
        content = contentEdit.getText().toString().trim();
        // The area id comes from the first element of the saved city info, looked up through
        // AreaApi.
        area = AreaApi.getAreaId(this, PreferenceHelper.getCurrentCityInfo(this)[0]);
        unit = whoEdit.getText().toString().trim();
        contactName = nameEdit.getText().toString().trim();
        mobile = telEdit.getText().toString().trim();
        // 发布投诉
        switch (currentType) {
            // Type indexes follow TYPE_TITLES: 0 is a complaint, which uses the third type id; 1 is a
            // consultation, which uses the first; 2 is a suggestion, which uses the second. Any
            // other index skips validation and keeps the previous categoryId.
            case 0:
                categoryId = XiangwenTypeConfig.getThirdTypeId();
                // Only the lower bound is enforced: a 4-character title is rejected and a
                // 5-character one passes. Besides the title, the complaint type also needs
                // content, a name and a contact number.
                if (TextUtils.isEmpty(title) || (!TextUtils.isEmpty(title) && (title.length() < 5))) {
                    ToastUtils.showToast(this, "请填写5~20个字的标题！");
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(this, "请填写投诉内容！");
                    return;
                }
                if (TextUtils.isEmpty(contactName)) {
                    ToastUtils.showToast(this, "请填写您的姓名！");
                    return;
                }
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtils.showToast(this, "请填写联系方式！");
                    return;
                }
                break;
            // 发布咨询
            case 1:
                categoryId = XiangwenTypeConfig.getFirstTypeId();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(this, "请填写您要咨询的问题！");
                    return;
                }
                break;
            case 2:
                categoryId = XiangwenTypeConfig.getSecondTypeId();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(this, "请填写建议内容！");
                    return;
                }
                break;

        }

        // A new task is made on each successful submit. Its constructor already shows the progress
        // dialog before execute runs.
        uploadTask = new UploadTask(this);
        uploadTask.execute(new Void[0]);
    }

    /**
     * 显示点击类型对应的布局
     */
    private void showType(int type) {
        // Type 0 shows every input. Type 1 hides everything except the content. Type 2 keeps the
        // position row and the explanation but hides the title and the "who" inputs. Each case
        // sets its own hints and explanation text.
        switch (type) {
            case 0:
                typeTextView.setText(TYPE_TITLES[type]);
                this.currentType = type;

                titleLayout.setVisibility(View.VISIBLE);
                positionLayout.setVisibility(View.VISIBLE);
                whoEdit.setVisibility(View.VISIBLE);
                whoLayout.setVisibility(View.VISIBLE);
                expText.setVisibility(View.VISIBLE);

                titleEdit.setHint(getResources().getString(R.string.publish_tousu_title));
                contentEdit.setHint(getResources().getString(R.string.publish_tousu_content));
                expText.setText(getResources().getString(R.string.publish_tousu_exp));
                break;
            case 1:

                typeTextView.setText(TYPE_TITLES[type]);
                this.currentType = type;

                titleLayout.setVisibility(View.GONE);
                positionLayout.setVisibility(View.GONE);
                whoEdit.setVisibility(View.GONE);
                whoLayout.setVisibility(View.GONE);
                expText.setVisibility(View.GONE);
                contentEdit.setHint(getResources().getString(R.string.publish_zixun_content));

                break;
            case 2:
                typeTextView.setText(TYPE_TITLES[type]);
                this.currentType = type;

                titleLayout.setVisibility(View.GONE);
                positionLayout.setVisibility(View.VISIBLE);
                whoEdit.setVisibility(View.GONE);
                whoLayout.setVisibility(View.GONE);
                expText.setVisibility(View.VISIBLE);

                contentEdit.setHint(getResources().getString(R.string.publish_jianyi_content));
                expText.setText(getResources().getString(R.string.publish_jianyi_exp));
                break;
        }
    }

    private OnValueChangeListener dialogChoiceListener = new OnValueChangeListener() {
        @Override
        public void onValueChanged(int value) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // Indexes follow the sheet's items: 0 opens the gallery and 1 the camera. Index 2 only
            // closes the sheet, which already happened above.
            switch (value) {
                case 0:// 选择照片
                    openGallery();
                    break;
                case 1:// 拍照
                    openCamera();
                    break;
            }
        }
    };

    /**
     * 打开图库
     */
    private void openGallery() {
        // Rebuilds the config first, so that the multi-select cap reflects how many photos are
        // already in the list.
        initGallery();
        GalleryFinal.openGalleryMuti(pickRequestCode, galleryConfig, galleryCallback);
    }

    /**
     * 打开相机.
     */
    private void openCamera() {
        // Below API 23 no runtime prompt is needed, so the camera opens at once.
        if (Build.VERSION.SDK_INT < 23) {
            File file = createCameraFile();
            cameraImagePath = file.getPath();
            GalleryFinal.openCamera(cameraRequestCode, galleryConfig, galleryCallback);
        } else {
            // The camera permission is asked for first, and only after it is granted is storage
            // write permission asked for. Denying either one shows the same toast and opens
            // nothing.
            if (!Dexter.isRequestOngoing()) {
                String cameraPermissions[] = new String[]{Manifest.permission.CAMERA};
                Dexter.checkPermission(new com.karumi.dexter.listener.single.CompositePermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        String storagePermissions[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        Dexter.checkPermission(new com.karumi.dexter.listener.single.CompositePermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                File file = createCameraFile();
                                cameraImagePath = file.getPath();
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                if (Build.VERSION.SDK_INT < 24) {
                                    GalleryFinal.openCamera(cameraRequestCode, galleryConfig, galleryCallback);
                                } else {
                                    // 针对android7 做出的判断
                                    GalleryFinal.openCamera(cameraRequestCode, galleryConfig, galleryCallback);
                                }
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                ToastUtils.showToast(WriteActivity.this, "没有获得权限,授权后才能使用该功能");
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }), storagePermissions[0]);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        ToastUtils.showToast(WriteActivity.this, "没有获得权限,授权后才能使用该功能");
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }), cameraPermissions[0]);
            }
        }

    }

    /**
     * 创建照片文件，并返回文件对象
     *
     * @return 照片文件对象
     */
    private File createCameraFile() {
        // Only builds the path, named with the current time in milliseconds; the file itself is
        // not created here.
        File photoFile = new File(getPhotoDir(), "wxhn_bl_" + System.currentTimeMillis() + ".jpg");

        return photoFile;
    }

    /**
     * 获取拍照存储
     */
    private String getPhotoDir() {
        // The directory is created under the full path before any "/mnt" is removed from the
        // returned string.
        String path = getSDPath() + "/" + PHOTO_DIR;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        String head = path.substring(0, 4);
        String pathNew;
        // The first four characters decide whether the path starts with "/mnt". For example,
        // "/mnt/sdcard//wxhn/takephoto" becomes "/sdcard//wxhn/takephoto". replace removes every
        // occurrence, not only the leading one.
        if (head.equals("/mnt")) {
            pathNew = path.replace("/mnt", "");
        } else
            pathNew = path;
        return pathNew;
    }

    /**
     * 获取SD根目录
     */
    public String getSDPath() {
        File SDdir = null;
        // Only a mounted state counts. Any other state, such as read-only, gives an empty root.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            SDdir = Environment.getExternalStorageDirectory();
        }
        if (SDdir != null) {
            return SDdir.toString();
        } else {
            return "";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only successful results are handled, and only for REQUEST_TAKE_PHOTO. Any other code, or
        // a cancelled capture, leaves the list as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TAKE_PHOTO:
                    // 用拍摄的照片替换末尾的加号
                    imagePaths.remove(imagePaths.size() - 1);
                    imagePaths.add(cameraImagePath);
                    if (imagePaths.size() < PIC_LIMIT) {
                        imagePaths.add(PLUS);
                    }
                    photoAdapter.setData(imagePaths);
                    break;
            }
        }
    }

    /**
     * 获取待上传的文件，压缩失败时使用原图
     */
    private File getUploadFile(String path) {
        File file = makeNewImageFileByZip(path.replace("file://", ""));
        if (file == null) {
            file = new File(path.replace("file://", ""));
        }
        LogUtils.logInfoMessage(file.getAbsolutePath());
        return file;
    }

    /**
     * 压缩图片并写入新文件，失败时返回null
     */
    public File makeNewImageFileByZip(String path) {
        // Writes to a new timestamped file in the photo directory. A null decode skips writing and
        // gives a null result, which makes getUploadFile fall back to the original path.
        File zipFile = createCameraFile();
        Bitmap bitmap = null;
        if (!zipFile.exists()) {
            try {
                bitmap = decodeScaledBitmap(path);
                if (bitmap != null) {
                    zipFile.createNewFile();
                    OutputStream stream = new FileOutputStream(zipFile);
                    // Re-encodes at full quality, because compressBitmap has already lowered the
                    // quality of the pixels passed in.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.flush();
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap != null ? zipFile : null;
    }

    /**
     * 按720x1280缩小采样后解码图片
     */
    private Bitmap decodeScaledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the dimensions. outWidth and outHeight are then used to pick
        // the sampling factor before the real decode.
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        int sampleSize;
        // Landscape and square images are scaled by width against 720 and portrait by height
        // against 1280. Small ones keep a factor of 1. For example, 4000×3000 gives 4000/720 =
        // 5.55, which becomes 5, and 3000×4000 gives 4000/1280 = 3.125, which becomes 3.
        if (outWidth >= outHeight && outWidth > 720f) {
            sampleSize = (int) (options.outWidth / 720f);
        } else if (outWidth < outHeight && outHeight > 1280f) {
            sampleSize = (int) (options.outHeight / 1280f);
        } else {
            sampleSize = 1;
        }
        // Keeps the factor at least 1. A failed bounds read falls into the else branch above and
        // also ends up at 1.
        options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : compressBitmap(bitmap);
    }

    /**
     * 逐步降低质量，直到图片不超过100KB
     */
    private Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The first pass at quality 100 only measures the size. The loop re-encodes at 100 again,
        // then at 90, 80 and so on, until the size is at most 100 KB or quality 0 has been used.
        // Integer division lets up to 101 × 1024 - 1 bytes pass.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        int quality = 100;
        while (stream.toByteArray().length / 1024 > 100 && quality >= 0) {
            stream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            quality -= 10;
        }
        // Returns the image decoded from the last encoding, so the caller gets pixels at the
        // reduced quality.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(stream.toByteArray()), null, null);
    }

    // Runs the upload off the main thread. It returns 1 on success, 0 on failure and -1 when
    // cancelled through the progress dialog, and handleResult reacts to each of these. Its fields
    // track progress and cancellation across the two threads.
    private class UploadTask extends AsyncTask implements OnCancelListener {
        private int photoCount;
        /**
         * Share of the 90% photo phase that one photo takes; the last 10% is left for the form
         * post.
         */
        private double progressStep;
        private Context context;
        private ProgressDialog progressDialog;
        private String[] imageUrls;
        private String errorMessage = "提交失败";
        /**
         * The dialog's cancel handler clears this on the main thread, and the upload loop reads it
         * on the worker thread, hence volatile.
         */
        private volatile boolean running = true;
        /**
         * Set once the final post succeeds, so that onCancelled can still report success if the
         * dialog was cancelled afterwards.
         */
        private volatile boolean upLoadSuccess = false;
        private String[] coordinates;
        private String authToken;

        @Override
        protected Object doInBackground(Object[] params) {
            return upload((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((Integer) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Integer[]) values);
        }

        public UploadTask(Context context) {
            this.context = context;
            coordinates = PreferenceHelper.getCurrentLatLng(this.context);
            this.authToken = PreferenceHelper.getUserInfo(this.context, "auth");
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("准备中...");
            progressDialog.setMessage("");
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(this);
            progressDialog.setCanceledOnTouchOutside(false);
            // The dialog appears as soon as the task is built, and cancelling it through back
            // calls onCancel below.
            progressDialog.show();
        }

        @Override
        protected void onPreExecute() {
            // A size above 1 means at least one real photo, since a list holding a single element
            // is just the placeholder.
            if (imagePaths.size() > 1) {
                progressDialog.setTitle("正在上传照片...");
            }
            super.onPreExecute();
        }

        protected Integer upload(Void... params) {
            publishProgress(new Integer[]{0, 0});
            String fileName = "";
            // 上传照片
            if (imagePaths.size() > 1) {
                // 不包含加图片，只计算一次
                if (imagePaths.get(imagePaths.size() - 1).equals(PLUS)) {
                    // The placeholder is left out of the count. For example, [a, b, c, PLUS] gives
                    // 3, while nine real photos with no placeholder give 9.
                    photoCount = imagePaths.size() - 1;
                } else {
                    photoCount = imagePaths.size();
                }
                // For example, 3 photos give a step of 30 each.
                progressStep = 1d / photoCount * 90d;
                imageUrls = new String[photoCount];
                for (int i = 0; i < photoCount; i++) {
                    File file = getUploadFile(imagePaths.get(i));
                    // try-with-resources closes each photo's ChunkedFile before moving on, even
                    // when a failure returns early.
                    try (ChunkedFile chunkedFile = new ChunkedFile(file.getAbsolutePath(), 0)) {
                        Long size = chunkedFile.length();
                        long chunkSize = 100 * 1024;

                        // For example, a 250 KB file gives a ratio of 0.4, and with a 30 step
                        // progressIndex is (int)(30 × 0.4) = 12.
                        double chunkRatio = chunkSize / size.doubleValue();
                        // 文件内索引
                        long index = 0;
                        // 总索引，用于更新进度条
                        int progressIndex = (int) (progressStep * chunkRatio);
                        // Every chunk of a single photo is sent under this UUID, so the server can
                        // put together the pieces of one file.
                        fileName = UUID.randomUUID().toString();
                        while (index < size) {
                            // Cancellation is checked before each chunk, so at most the chunk in
                            // flight completes after the dialog is cancelled.
                            if (!running) {
                                return -1;
                            }
                            ChunkedFile.Chunk chunk = chunkedFile.readChunk(index);
                            long currentSent = chunk.size;
                            byte[] bytes = chunk.data;
                            // The offset is advanced before the URL is built, so "start" carries
                            // the end of this chunk. For example, a first chunk of n bytes sends
                            // start=n.
                            index = index + currentSent;

                            String url = ApiConstants.uploadPicUrl + "&FileName=" + fileName + "&start=" + index;
                            String raw = HttpClientUtil.postBytes(url, bytes);
                            LogUtils.logInfoMessage(url);
                            LogUtils.logInfoMessage(raw);
                            try {
                                JSONObject json = new JSONObject(raw);
                                // Every chunk response is read. imageUrls[i] keeps the imgPath
                                // from the last response with status 1. A response with another
                                // status ends the task with the generic errorMessage.
                                if (json.getInt("status") == 1 && json.has("imgPath")) {
                                    imageUrls[i] = json.getString("imgPath");
                                } else if (json.getInt("status") != 1) {
                                    return 0;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return 0;
                            }
                            // For example, photo i=1 of 3 reports 30 + 12 = 42 for each of its
                            // chunks; the message shows 1 / 3.
                            int currentProgress = (int) ((double) i / photoCount * 90d) + progressIndex;
                            publishProgress(new Integer[]{currentProgress, i});
                        }
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                        return 0;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return 0;
                    }
                    // Marks the photo as done. For example, after i=1 of 3 the bar shows 60 and
                    // the message 2 / 3.
                    int currentProgress = (int) ((double) (i + 1) / photoCount * 90d);
                    publishProgress(new Integer[]{currentProgress, i + 1});
                }
            }
            // Reaching 90 makes updateProgress switch the title to the submitting text. With no
            // photos, photoCount keeps its default of 0.
            publishProgress(new Integer[]{90, photoCount});

            Integer flag = 0;
            HashMap<String, String> map = new HashMap<String, String>();
            // CommonParams adds its shared request values first; the entries after it add the
            // operation and the form data.
            CommonParams.putActParams(map);
            map.put("op", "addts");
            map.put("cid", String.valueOf(categoryId));
            map.put("area", area);
            map.put("uid", PreferenceHelper.getUserInfo(WriteActivity.this, "uid"));
            map.put("device_id", CommonUtils.getDeviceId(WriteActivity.this));
            map.put("tname", contactName);
            map.put("mobile", mobile);
            map.put("title", title);
            map.put("content", content);
            map.put("danwei", unit);
            String[] strs = PreferenceHelper.getCurrentLatLng(WriteActivity.this);
            // Element 0 of the saved coordinates goes out as "yindex" and element 1 as "xindex".
            map.put("yindex", strs[0]);
            map.put("xindex", strs[1]);
            String[] currentCityInfo = PreferenceHelper.getCurrentCityInfo(WriteActivity.this);
            // Elements 1 and 3 of the saved city info are sent as "address" and "location".
            map.put("address", currentCityInfo[1]);
            map.put("location", currentCityInfo[3]);

            // imageUrls stays null when no photo was sent. Otherwise the photos are numbered
            // "img1" to "imgN" in grid order.
            if (imageUrls != null) {
                for (int i = 0; i < imageUrls.length; i++) {
                    map.put("img" + (i + 1), imageUrls[i]);
                }
            }
            try {
                // This is the last point where cancelling can stop the request; after this line
                // the form post always goes out.
                if (!running) {
                    return -1;
                }
                LogUtils.logInfoMessage("upload task final POST !------running=" + running);
                String result = HttpClientUtil.requestWithParams(HttpConstants.URL_TS_API_PHP, map);
                try {
                    JSONObject json = new JSONObject(result);
                    // Success requires "statecode" 1. Any other value puts the server's "message"
                    // into errorMessage, and handleResult then shows it.
                    if (json.getInt("statecode") == 1) {
                        publishProgress(new Integer[]{100, photoCount});
                        upLoadSuccess = true;
                        flag = 1;
                    } else {
                        flag = 0;
                        errorMessage = json.getString("message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    flag = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                flag = 0;
            }
            return flag;
        }

        protected void updateProgress(Integer... values) {
            // values[0] is the percentage and values[1] the number of photos done.
            progressDialog.setProgress(values[0]);
            if (imagePaths.size() > 1) {
                progressDialog.setMessage(values[1] + " / " + photoCount);
            }
            if (values[0] == 90) {
                progressDialog.setTitle("正在提交...");
            }
        }

        protected void handleResult(Integer result) {
            LogUtils.logInfoMessage("upload task onPostExecute result = " + result);
            // Dismisses only while the dialog still has a window, since onDestroy may already have
            // dismissed it.
            if (null != progressDialog.getWindow()) {
                progressDialog.dismiss();
            }
            if (result == 1) {
                // 发布成功
                ToastUtils.showToast(context, "发布成功！");
                WriteActivity.this.setResult(RESULT_OK);
                WriteActivity.this.finish();
            } else {
                // A result of -1 comes from cancelling, so no error toast is shown for it.
                if (result != -1) { // 排除取消的情况
                    ToastUtils.showToast(context, errorMessage);
                }
            }
            super.onPostExecute(result);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            LogUtils.logInfoMessage("Dialog onCancel()");
            // Clearing the flag stops the chunk loop and skips the final post. cancel(true) also
            // makes AsyncTask call onCancelled instead of onPostExecute.
            running = false;// 以便上传循环能够停止
            cancel(true);
        }

        @Override
        protected void onCancelled() {
            LogUtils.logInfoMessage("upload task is onCancelled() upLoadSuccess = " + upLoadSuccess + "----running = " + running);
            // Covers a cancel that arrives after the final post succeeded: the submission went
            // through, so the activity still reports success and closes.
            if (upLoadSuccess && !running) {
                ToastUtils.showToast(context, "发布成功！");
                WriteActivity.this.setResult(RESULT_OK);
                WriteActivity.this.finish();
            }
        }

    }

    /**
     * 图片+
     */

    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // A tap on the last cell opens the add sheet only when that cell is the placeholder. A
            // tap on any real photo offers to delete it.
            if (imagePaths.size() - 1 == position && TextUtils.isEmpty(imagePaths.get(position))) {
                dialog = new ActionSheetDialog(WriteActivity.this, new String[]{"选择照片", "拍照", "取消"},
                        dialogChoiceListener);
                dialog.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(WriteActivity.this);
                builder.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // When the list is full with nine real photos, a placeholder is
                                // added first so that one remains after the removal. For example,
                                // deleting index 3 of nine photos leaves eight photos followed by
                                // PLUS.
                                if (imagePaths.size() == WriteActivity.PIC_LIMIT && !TextUtils.isEmpty(imagePaths.get(WriteActivity.PIC_LIMIT - 1))) {
                                    imagePaths.add(PLUS);
                                }
                                // Removes by index, using the position captured when the cell was
                                // tapped.
                                imagePaths.remove(position);
                                photoAdapter.setData(imagePaths);
                                break;
                        }
                    }
                });
                builder.create().show();
            }
        }
    };
    //-------------------------------------->图片+ end<--------------------------------------------------
    // gallery start
    private GalleryFinal.OnHanlderResultCallback galleryCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // 上传图片处理
            if (resultList != null) {
                ArrayList<String> photoList = new ArrayList<String>();
                for (PhotoInfo photo : resultList) {
                    photoList.add(photo.getPhotoPath());
                }
                boolean isNull = false;
                Iterator<String> iterator = photoList.iterator();
                while (iterator.hasNext()) {
                    if (TextUtils.isEmpty(iterator.next())) {
                        iterator.remove();
                        isNull = true;
                    }
                }
                if (photoList.size() > 0) {
                    // size() - 1 counts the photos already chosen, not counting the placeholder.
                    // For example, 3 photos plus 7 new ones makes 10 and the whole pick is
                    // rejected, while 3 plus 6 fills all nine slots with no placeholder.
                    if (imagePaths.size() - 1 + photoList.size() > PIC_LIMIT) {
                        ToastUtils.showToast(WriteActivity.this, "最多选" + PIC_LIMIT + "张照片，请重新选择");
                    } else {
                        // The placeholder is removed so that new paths go after the existing
                        // photos, then it is put back only if room is left.
                        imagePaths.remove(imagePaths.size() - 1);
                        imagePaths.addAll(photoList);
                        if (imagePaths.size() < PIC_LIMIT) {
                            imagePaths.add(PLUS);
                        }
                        photoAdapter.setData(imagePaths);
                        if (isNull) {
                            ToastUtils.showToast(WriteActivity.this, "您选择的部分照片无法获取");
                        }
                    }
                } else {
                    if (isNull) {
                        ToastUtils.showToast(WriteActivity.this, "您选择的照片无法获取");
                    }
                }
            }


        }

        @Override
        public void onHanlderFailure(int reqeustCode, String errorMsg) {
            // Shows GalleryFinal's own error text as it is.
            Toast.makeText(WriteActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    private void confirmExit() {
        // Closes at once only when every input is blank and no photo is chosen. Otherwise it asks
        // before the content is lost.
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim()) && TextUtils.isEmpty(contentEdit.getText().toString().trim())
                && TextUtils.isEmpty(whoEdit.getText().toString().trim()) && TextUtils.isEmpty(nameEdit.getText().toString().trim())
                && TextUtils.isEmpty(telEdit.getText().toString().trim())
                && (imagePaths == null || imagePaths.size() <= 1)) {
            WriteActivity.this.finish();
        } else {
            alertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("所编辑的内容将丢失，\n确定取消吗？").showCancelButton(true).setCancelText("否").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            }).setConfirmText("是").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    WriteActivity.this.finish();
                }
            });
            alertDialog.show();
        }
    }

    private void dismissExitDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * 返回键的点击事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Returns true after confirmExit, so the system's default back action never finishes the
        // activity on its own.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            // 如果按下了返回键
            confirmExit();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // Dismissing the exit dialog and an upload's progress dialog before the activity goes away
        // keeps their windows from outliving the activity; the upload itself goes on.
        dismissExitDialog();
        if (uploadTask != null) {
            uploadTask.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    protected void createPopup() {
        View layout = getLayoutInflater().inflate(R.layout.ashen_popup_select_layout,
                null, false);
        // A popup 200px wide and full height. It is only built here; showing it is left to the
        // caller.
        popupWindow = new PopupWindow(layout, 200, LayoutParams.FILL_PARENT, true);
        popupWindow.setAnimationStyle(R.style.AnimationFade);

        // Any touch on the popup's layout dismisses it, resets the arrow and clears the field, so
        // togglePopup then builds a new one.
        layout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    arrowImage.setSelected(false);

                    popupWindow = null;
                }
                return false;
            }
        });
    }

    private void togglePopup() {

        // Dismisses an existing popup without clearing the field, so a second toggle dismisses the
        // same popup again rather than building a new one.
        if (popupWindow != null) {
            popupWindow.dismiss();
            arrowImage.setSelected(false);
        } else {
            createPopup();
        }
    }

    /**
     * 点击下拉箭头，显示选择投诉类型
     */
    private void showTypePopup(View v) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.ashen_pop_selected_window, null);
        // Each tap builds a new popup and replaces the one stored in the field. Its focusable flag
        // lets a tap outside close it.
        popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        int[] arg = new int[2];
        arrowImage.getLocationOnScreen(arg);

        contentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    arrowImage.setSelected(false);
                }
                return false;
            }
        });

        TextView complaint = (TextView) contentView.findViewById(R.id.complaint_tv);
        TextView consultation = (TextView) contentView.findViewById(R.id.consultation_tv);
        TextView suggest = (TextView) contentView.findViewById(R.id.suggest_tv);
        // Each option switches the layout through showType before closing the popup.
        complaint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showType(0);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    arrowImage.setSelected(false);
                }
            }
        });
        consultation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showType(1);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    arrowImage.setSelected(false);
                }
            }
        });
        suggest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showType(2);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    arrowImage.setSelected(false);
                }
            }
        });

        // Placed just below the arrow and shifted left. The int cast applies before the scaling,
        // so a dimension of 121px gives an offset of 121 × 200 / 242 = 100px.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, arg[0] - (int) this.getResources().getDimension(R.dimen.x96) * 200 / 242, arg[1] + arrowImage.getHeight());
        arrowImage.setSelected(false);
    }

    private void initGallery() {
        themeConfig = ThemeConfig.DEFAULT;

        selectedPhotos = new ArrayList<>();
        FunctionConfig.Builder builder = new FunctionConfig.Builder();
        PhotoImageLoader imageLoader = new PhotoImageLoader();
        PhotoScrollListener scrollListener = new PhotoScrollListener(false, true);

        if (imagePaths.size() <= PIC_LIMIT && imagePaths.size() > 0) {
            // The list size counts the placeholder, so the free slots are PIC_LIMIT - size + 1.
            // For example, 3 photos plus PLUS give 9 - 4 + 1 = 6, and the starting list of just
            // PLUS allows 9.
            builder.setMutiSelectMaxSize(PIC_LIMIT - imagePaths.size() + 1);
        } else
            builder.setMutiSelectMaxSize(PIC_LIMIT);
        builder.setEnableEdit(true)
                .setEnableRotate(true)
                .setEnableCrop(true)
                .setEnableCamera(true)
                .setSelected(selectedPhotos);

        galleryConfig = builder.build();
        // GalleryFinal is initialised again with the new config each time, so the next gallery or
        // camera call uses the updated cap.
        GalleryFinal.init(new CoreConfig.Builder(this, imageLoader, themeConfig).setFunctionConfig(galleryConfig)
                .setPauseOnScrollListener(scrollListener)
                .setNoAnimcation(false)
                .build());
    }
}
