/*
 * Shows the signed-in user's stored profile (nickname, phone number, avatar and three third-party
 * binding flags) and lets the user rename, change the avatar, log out, or open the phone-binding,
 * third-party and password screens. Each server request replies through a Messenger wrapped around
 * one of three Handlers, which close the progress dialog and update the views. An avatar change
 * runs from the action sheet through openCamera or openGallery to onActivityResult, which shrinks
 * and recompresses the image and saves a copy before uploadAvatar sends it. The photoPath and
 * dialog fields carry state between these steps. Bus registration in onCreate is paired with
 * unregistering in onDestroy.
 */
package cn.com.elrotor.mobile.wxhn.personal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.mobile.wxhn.personal.request.LogoutRequest;
import cn.com.elrotor.mobile.wxhn.personal.request.UserProfileFetch;
import cn.com.elrotor.mobile.wxhn.personal.request.UsernameChangeRequest;
import cn.com.elrotor.mobile.wxhn.personal.state.SwitchState;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.AppHelper;
import cn.com.elrotor.xhncommon.util.CircleTransformation;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.OnValueChangeListener;
import cn.com.elrotor.xhncommon.util.ToastUtils;
import cn.com.elrotor.xhncommon.widget.ActionSheetDialog;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料修改Activity
 */
public class UserManagerActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    ImageView backButton;
    ImageView rightButton;
    TextView titleView;
    TextView saveView;
    ImageView avatarView;
    RelativeLayout nicknameLayout;
    TextView nicknameView;
    EditText nicknameEdit;
    TextView phoneNumView;
    TextView bindPhoneView;
    Button logoutButton;
    private ImageView wxLoginView;
    private ImageView wbLoginView;
    private ImageView qqLoginView;
    private RelativeLayout thirdLoginLayout;
    RelativeLayout resetPwLayout;
    private Dialog dialog;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * gallery pick (PHOTO) from a camera capture (CAMERA).
     */
    public static final int PHOTO = 50002;
    public static final int CAMERA = 50003;
    /**
     * Output path of the latest camera capture. openCamera sets it on each launch and the CAMERA
     * branch of onActivityResult decodes it. An empty value means no capture was launched.
     */
    private String photoPath = "";

    /**
     * Assigned in initViews. The camera permission listener uses it for its content resolver and
     * toasts.
     */
    private UserManagerActivity self; //用于permission获取拍照

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manager);
        // A capture started by an earlier instance still reports to this one.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath", "");
        }
        // Registering before the first fetch lets SwitchState posts reach
        // upDateUserInfoEventHandler. onDestroy unregisters.
        AppHelper.INSTANCE.register(this);

        // Views must be bound before refreshUserInfo writes into them. The fetch below is
        // asynchronous, so the stored values shown right after it stay on screen until
        // userInfoHandler receives a reply with arg1 equal to 1.
        initViews();
        UserProfileFetch.fetchUserProfile(this, new Messenger(userInfoHandler));
        refreshUserInfo();
    }

    private void initViews() {
        self = this;

        initTopBar();

        avatarView = (ImageView) findViewById(R.id.im_avatar);
        avatarView.setOnClickListener(this);

        nicknameLayout = (RelativeLayout) findViewById(R.id.user_nickname_layout);
        nicknameView = (TextView) findViewById(R.id.tv_user_nickname);
        nicknameView.setOnClickListener(this); // 也注册事件
        nicknameEdit = (EditText) findViewById(R.id.et_user_nickname);
        // The save button shows only while the edited text differs from the stored username.
        // afterTextChanged runs on the final text, so it decides the state after each edit. For
        // example, with "abc" stored, typing "d" gives "abcd", which makes the button VISIBLE, and
        // deleting the "d" hides it again.
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!PreferenceHelper.getUserInfo(UserManagerActivity.this, "username").equals(nicknameEdit.getText().toString())) {
                    saveView.setVisibility(View.VISIBLE);
                } else {
                    saveView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!PreferenceHelper.getUserInfo(UserManagerActivity.this, "username").equals(nicknameEdit.getText().toString())) {
                    saveView.setVisibility(View.VISIBLE);
                } else {
                    saveView.setVisibility(View.GONE);
                }
            }
        });

        phoneNumView = (TextView) findViewById(R.id.tv_user_phonenum);
        bindPhoneView = (TextView) findViewById(R.id.tv_bind_user_phonenum);
        bindPhoneView.setOnClickListener(this);

        logoutButton = (Button) findViewById(R.id.loginout_btn);
        logoutButton.setOnClickListener(this);

        wxLoginView = (ImageView) findViewById(R.id.im_third_login_wx);
        wbLoginView = (ImageView) findViewById(R.id.im_third_login_wb);
        qqLoginView = (ImageView) findViewById(R.id.im_third_login_qq);
        thirdLoginLayout = (RelativeLayout) findViewById(R.id.third_login_layout);
        // The whole third-login row takes the click. The three icons inside it only show binding
        // state, which refreshUserInfo sets.
        thirdLoginLayout.setOnClickListener(this);

        resetPwLayout = (RelativeLayout) findViewById(R.id.reset_pw_layout);
        resetPwLayout.setOnClickListener(this);
    }

    private void initTopBar() {
        // The top bar is shared layout. Here the right image slot is hidden and the right text
        // slot becomes the save button, whose visibility the nickname TextWatcher and
        // nicknameHandler control.
        backButton = (ImageView) findViewById(R.id.top_left_btn);
        backButton.setOnClickListener(this);
        backButton.setImageResource(R.mipmap.icon_back_personal);

        rightButton = (ImageView) findViewById(R.id.top_right_btn);
        rightButton.setVisibility(View.INVISIBLE);

        titleView = (TextView) findViewById(R.id.top_title_view);
        titleView.setTextColor(getResources().getColor(R.color.perCenterColor));
        titleView.setText("修改资料");

        saveView = (TextView) findViewById(R.id.tv_top_right_btn);
        saveView.setTextColor(getResources().getColor(R.color.perCenterColor));
        saveView.setText("保存");
        saveView.setOnClickListener(this);
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        // Nothing is written when the user is not logged in, so the views keep whatever they
        // showed before.
        if (PreferenceHelper.isLoggedIn(this)) {
            String photoUrl = PreferenceHelper.getUserInfo(this, "photo");
            nicknameView.setText(PreferenceHelper.getUserInfo(this, "username"));
            nicknameEdit.setText(PreferenceHelper.getUserInfo(this, "username"));
            nicknameEdit.setTag(PreferenceHelper.getUserInfo(this, "username"));
            phoneNumView.setText(PreferenceHelper.getUserInfo(this, "mobile"));
            // An empty stored mobile number hides the number and shows the bind link in its place.
            // Otherwise the number is shown and the link is hidden.
            if (PreferenceHelper.getUserInfo(this, "mobile").isEmpty() || PreferenceHelper.getUserInfo(this, "mobile") == null) {
                phoneNumView.setVisibility(View.GONE);
                bindPhoneView.setVisibility(View.VISIBLE);
            }else{
                phoneNumView.setVisibility(View.VISIBLE);
                phoneNumView.setText(PreferenceHelper.getUserInfo(this, "mobile"));
                bindPhoneView.setVisibility(View.GONE);
            }


            // The avatar URL is loaded center-cropped and made circular. The default head icon
            // stands in while loading and when the load fails.
            Glide.with(this).load(photoUrl).centerCrop().placeholder(R.mipmap.icon_user_head)
                    .error(R.mipmap.icon_user_head).transform(new CircleTransformation(this)).into(avatarView);
            // A flag value of exactly "1" enables the matching icon, and any other value disables
            // it. The same rule holds for qq, wechat and sina.
            if (PreferenceHelper.getUserInfo(this, "qq").equals("1")) {
                qqLoginView.setEnabled(true);
            } else {
                qqLoginView.setEnabled(false);
            }
            if (PreferenceHelper.getUserInfo(this, "wechat").equals("1")) {
                wxLoginView.setEnabled(true);
            } else {
                wxLoginView.setEnabled(false);
            }
            if (PreferenceHelper.getUserInfo(this, "sina").equals("1")) {
                wbLoginView.setEnabled(true);
            } else {
                wbLoginView.setEnabled(false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The system may recreate this screen while the camera is in front.
        outState.putString("photoPath", photoPath);
    }

    @Override
    public void onBackPressed() {
        // The soft keyboard opened for nickname editing is hidden before the screen goes back.
        hideKeyboard();
        super.onBackPressed();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows values stored while another screen was in front.
        refreshUserInfo();

        // The analytics session is opened here and paired with onPause.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Each view registered with this listener in initViews or initTopBar arrives here and is
        // routed by its id.
        switch (v.getId()) {
            case R.id.top_left_btn: // 返回按钮点
                onBackPressed();
                break;
            case R.id.im_avatar: // 用户头像点击
                // The action sheet appears only for a logged-in user. Its rows 0, 1 and 2 are
                // handled in valueChangeListener as camera, gallery and cancel.
                if (PreferenceHelper.isLoggedIn(this)) {
                    dialog = new ActionSheetDialog(UserManagerActivity.this, new String[]{"使用相机拍照", "选择照片", "取消"}, valueChangeListener);
                    dialog.show();
                }
                break;
            case R.id.tv_user_nickname: // 用户昵称点击
                // The label is swapped for the edit field, which gets the current nickname, focus
                // and a cursor at the end. For "abc" the selection is set to 3. The keyboard is
                // then forced open.
                nicknameView.setVisibility(View.GONE);
                nicknameEdit.setText(nicknameView.getText());
                nicknameEdit.setVisibility(View.VISIBLE);

                nicknameEdit.setFocusable(true);
                nicknameEdit.setFocusableInTouchMode(true);
                nicknameEdit.requestFocus();
                nicknameEdit.requestFocusFromTouch();
                nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nicknameEdit, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;
            case R.id.tv_top_right_btn: // 右上角保存点击
                // Nothing is sent when the text equals the stored username. Otherwise the keyboard
                // is hidden and a progress dialog is shown, which nicknameHandler dismisses when
                // the reply arrives.
                if (!PreferenceHelper.getUserInfo(this, "username").equals(nicknameEdit.getText().toString())) {
                    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(nicknameEdit, InputMethodManager.SHOW_FORCED);
                    inputManager.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
                    showCustomDialog(R.string.modify_nickname);
                    UsernameChangeRequest.changeUsername(this, nicknameEdit.getText().toString(), new Messenger(nicknameHandler));
                }
                break;
            case R.id.pc_login_btn:
                if (PreferenceHelper.isLoggedIn(this)) {
                }
                break;
            case R.id.loginout_btn: // 退出登录按钮点击
                // The progress dialog stays up until logoutHandler handles the reply.
                showCustomDialog(R.string.login_out);
                LogoutRequest.logout(this, new Messenger(logoutHandler));
                break;
            case R.id.tv_bind_user_phonenum: // 绑定手机号点击
                startActivity(new Intent(this, BandlePhoneFirstStep.class));
                break;
            case R.id.third_login_layout: // 第三方绑定点击
                startActivity(new Intent(this, RelationThirdLoginActivity.class));
                break;
            case R.id.reset_pw_layout: // 修改密码点击
                startActivity(new Intent(this, PasswordModifyActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 从相册中选择照片
     */
    private void openGallery() {
        // A pick returns a content Uri, which the PHOTO branch of onActivityResult resolves to a
        // file path.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, PHOTO);
    }

    /**
     * 打开相机拍照
     */
    private void openCamera() {
        // Below API 23 there is no runtime permission step, so the capture starts at once with a
        // file Uri. Each launch writes a new name such as hnrb/<millis>.jpg under external
        // storage.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hnrb";
                File cameraOutputFile = new File(path);
                if (!cameraOutputFile.exists()) {
                    cameraOutputFile.mkdirs();
                }
                photoPath = path + "/" + System.currentTimeMillis() + ".jpg";
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                intent.putExtra("reture-data", true);
                startActivityForResult(intent, CAMERA);
            } else {
                ToastUtils.showToast(this, "请确认已经插入SD卡");
            }
        } else if (!Dexter.isRequestOngoing()) {

            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // Below API 24 the output is passed as a file Uri, as on older versions.
                        // From API 24 on, the output Uri comes from a new MediaStore row instead.
                        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hnrb";
                            File cameraOutputFile = new File(path);
                            if (!cameraOutputFile.exists()) {
                                cameraOutputFile.mkdirs();
                            }
                            photoPath = path + "/" + System.currentTimeMillis() + ".jpg";
                            intent.putExtra("orientation", 0);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                            intent.putExtra("reture-data", true);
                            startActivityForResult(intent, CAMERA);
                        }else{
                            // Android 7.0及以上通过MediaStore插入记录获取输出Uri
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hnrb";
                            File cameraOutputFile = new File(path);
                            if (!cameraOutputFile.exists()) {
                                cameraOutputFile.mkdirs();
                            }
                            photoPath = path + "/" + System.currentTimeMillis() + ".jpg";
                            intent.putExtra("orientation", 0);
                            intent.putExtra("reture-data", true);
                            // The new image row records photoPath as its DATA column, so the path
                            // decoded later under CAMERA belongs to the row whose Uri is handed to
                            // the camera.
                            ContentValues contentValues = new ContentValues(1);
                            contentValues.put(MediaStore.Images.Media.DATA, photoPath);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, self.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues));
                            startActivityForResult(intent, CAMERA);
                        }
                    } else {
                        ToastUtils.showToast(UserManagerActivity.this, "请确认已经插入SD卡");
                    }

                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    ToastUtils.showToast(self, "没有拍照权限,授权后才能使用拍照功能");
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                    // The request continues without showing any rationale first.
                    token.continuePermissionRequest();
                }
            };
            PermissionListener listener = new CompositePermissionListener(permissionlistener);
            Dexter.checkPermission(listener, Manifest.permission.CAMERA);
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(final String path) {
        // uploadAvatar is called only from onActivityResult with a freshly saved cache PNG. A
        // missing file stops it with a toast.
        File file = new File(path);
        if (file != null && !file.exists()) {
            ToastUtils.showToast(this, "图片获取失败！");
            return;
        }

        // A new Volley queue is created for each upload, and stopped when its reply arrives.
        final RequestQueue mRequestQueue = Volley.newRequestQueue(this);
        // The token and file name travel as query parameters. For a cache file the name looks like
        // <millis>.png.
        String url = cn.com.elrotor.xhncommon.http.HttpClientUtil.serverUrl(ApiConstants.avatorUrl + "?oauth_token=" + PreferenceHelper.getUserInfo(this, "oauth_token") + "&FileName=" + file.getName());
        com.android.volley.toolbox.FileUploadRequest request = new com.android.volley.toolbox.FileUploadRequest(url, file, new Response.Listener<String>() {
            @Override
            public void onResponse(String content) {
                // Both callbacks stop the per-upload queue so its threads end, then close the
                // progress dialog.
                mRequestQueue.stop();
                LogUtils.logInfoMessage("-------------------HttpResponse-------------------\n" + content + "\n-------------------end-------------------");
                dismissCustomDialog();
                // An empty body counts as failure. Otherwise statecode 1 means success with the
                // new address in "url", and any other code shows the server's message. A malformed
                // body lands in the JSONException branch.
                if (content != null && !"".equals(content)) {
                    try {
                        JSONObject object = new JSONObject(content);
                        int statecode = object.getInt("statecode");
                        String message = object.getString("message");
                        if (statecode == 1) {
                            String photoUrl = object.getString("url");
                            LogUtils.logInfoMessage("头像地址：" + photoUrl);
                            // The new photo URL goes into the "USERINFO" preferences. commit
                            // writes it synchronously before the state event is posted.
                            SharedPreferences mSharedPreferences = getSharedPreferences("USERINFO", MODE_PRIVATE);
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putString("photo", photoUrl);
                            editor.commit();

                            // An enabled SwitchState makes subscribers such as
                            // upDateUserInfoEventHandler fetch the profile again.
                            SwitchState passState = new SwitchState();
                            passState.setEnabled(true);
                            AppHelper.INSTANCE.post(passState);

                            // Glide refuses a screen destroyed while the upload ran.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) {
                                Glide.with(UserManagerActivity.this).load(photoUrl).centerCrop().placeholder(R.mipmap.icon_user_head)
                                        .error(R.mipmap.icon_user_head).transform(new CircleTransformation(UserManagerActivity.this)).into(avatarView);
                            }

                            // RESULT_OK tells the caller that the avatar changed.
                            UserManagerActivity.this.setResult(Activity.RESULT_OK);
                        } else {
                            ToastUtils.showToast(UserManagerActivity.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToast(UserManagerActivity.this, "服务器不稳定");
                    }
                } else {
                    ToastUtils.showToast(UserManagerActivity.this, "设置失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRequestQueue.stop();
                dismissCustomDialog();
                error.printStackTrace();
                ToastUtils.showToast(UserManagerActivity.this, "设置失败");
            }
        });
        mRequestQueue.add(request);
    }

    /**
     * 保存Bitmap到SD卡文件
     */
    private void saveBitmapToFile(String path, Bitmap bitmap) throws IOException {
        // The file at path is created if absent and filled with the bitmap as PNG. PNG is
        // lossless, so the quality argument of 100 has no effect on the output.
        File file = new File(path);
        file.createNewFile();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 压缩图片
     */
    private Bitmap decodeSampledBitmap(String path, int width, int height) throws IOException {
        // The first decode reads only the image bounds, without allocating pixels, so the sample
        // size can be chosen before the real decode.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        opts.inJustDecodeBounds = false;
        int originalWidth = opts.outWidth;
        int originalHeight = opts.outHeight;
        int scale = 1;
        // Landscape images are limited by width and portrait images by height. Square images keep
        // scale 1. With the 480 and 320 passed by callers, a 4000x3000 photo gives 4000/480 = 8,
        // and 3000x4000 gives 4000/320 = 12, which BitmapFactory rounds down to a power of two, 8.
        if (originalWidth > originalHeight && originalWidth > width) {
            scale = opts.outWidth / width;
        } else if (originalWidth < originalHeight && originalHeight > height) {
            scale = opts.outHeight / height;
        }
        // The scale is kept at 1 or more, because inSampleSize below 1 means no subsampling
        // anyway.
        if (scale <= 0) {
            scale = 1;
        }
        opts.inSampleSize = scale;

        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // A missing or unreadable file decodes to null.
        if (bitmap == null) {
            throw new IOException("图片无法解码：" + path);
        }
        // The sampled bitmap is handed to compressBitmap, which recycles it and returns a new one.
        return compressBitmap(bitmap);
    }

    /**
     * 压缩图片大小
     */
    private Bitmap compressBitmap(Bitmap bitmap) {
        // The size check runs on JPEG bytes, not on the PNG that saveBitmapToFile writes
        // afterwards.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // The first pass re-encodes at 100, then the quality drops by 10 each round. For example,
        // a 300 KB encode is redone at 100, then at 90, 80 and so on, until the bytes fit in 100
        // KB.
        while (baos.toByteArray().length / 1024 > 100) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // 把ByteArrayInputStream数据生成图片
        Bitmap cBitmap = BitmapFactory.decodeStream(bais, null, null);
        // The input bitmap is recycled, so callers must use only the returned one.
        bitmap.recycle();
        return cBitmap;
    }

    /**
     * 头像来源选择对话框回调
     */
    private OnValueChangeListener valueChangeListener = new OnValueChangeListener() {
        @Override
        public void onValueChanged(int position) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            switch (position) {
                case 0:
                    openCamera();
                    break;
                case 1:
                    openGallery();
                    break;
            }
        }
    };

    /**
     * 退出登录消息处理
     */
    private Handler logoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissCustomDialog();

            switch (msg.arg1) {
                case 1:
                case -1:
                    PreferenceHelper.clearUserInfo(UserManagerActivity.this);
                    refreshUserInfo();

                    com.umeng.analytics.MobclickAgent.onEvent(UserManagerActivity.this, "activity_personal_center_outlogin");

                    LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(UserManagerActivity.this);
                    // LocalBroadcastManager delivers this action only to receivers registered in
                    // the same process.
                    Intent intent = new Intent("cn.com.elrotor.mobile.wxhn.login.out.success");
                    mLocalBroadcastManager.sendBroadcast(intent);

                    ToastUtils.showToast(UserManagerActivity.this, "已退出登陆");

                    SwitchState passState = new SwitchState();
                    passState.setEnabled(true);
                    AppHelper.INSTANCE.post(passState);

                    finish();
                    break;
                case -99:
                    String reason = (String) msg.obj;
                    ToastUtils.showToast(UserManagerActivity.this, reason);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 昵称修改消息处理
     */
    private Handler nicknameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissCustomDialog();

            switch (msg.arg1) {
                case 1:
                    ToastUtils.showToast(UserManagerActivity.this, "修改昵称成功！");
                    setResult(RESULT_OK);

                    nicknameView.setText(nicknameEdit.getText().toString());
                    nicknameView.setVisibility(View.VISIBLE);
                    UserProfileFetch.fetchUserProfile(UserManagerActivity.this, new Messenger(userInfoHandler));

                    nicknameEdit.setVisibility(View.GONE);
                    saveView.setVisibility(View.GONE);
                    break;
                case -1:
                case -99:
                    String reason = (String) msg.obj;
                    ToastUtils.showToast(UserManagerActivity.this, reason);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 用户个人资料消息处理
     */
    private Handler userInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissCustomDialog();

            // Any reply closes the progress dialog, but only arg1 1 reloads the views from the
            // stored values, unless the screen has gone meanwhile: Glide refuses a destroyed one.
            switch (msg.arg1) {
                case 1:
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) {
                        refreshUserInfo();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO && resultCode == RESULT_OK) {
            showCustomDialog(R.string.set_headimg);
            Uri originalUri = data.getData();
            String path = originalUri.toString();
            String photoPath = "";
            ContentResolver resolver = getContentResolver();
            // A content Uri is resolved through the resolver, and only the first row is read.
            Cursor cursor = resolver.query(originalUri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // The loop looks for the first "_data" column, which holds the file path. It
                // decodes and uploads from it, then stops scanning with break.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (cursor.getColumnName(i).equals("_data")) {
                        photoPath = cursor.getString(i);
                        String directory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wxhn";
                        File cacheDirectory = new File(directory);
                        if (!cacheDirectory.exists()) {
                            cacheDirectory.mkdirs();
                        }
                        String cachePath = directory + "/" + System.currentTimeMillis() + ".png";
                        try {
                            Bitmap bitmap = decodeSampledBitmap(photoPath, 480, 320);
                            saveBitmapToFile(cachePath, bitmap);
                            uploadAvatar(cachePath);
                        } catch (IOException e) {
                            dismissCustomDialog();
                            ToastUtils.showToast(this, "设置头像失败!");
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                // Without a "_data" column there is no file to decode, so no upload starts.
                if (cursor.getColumnIndex("_data") < 0) {
                    dismissCustomDialog();
                    ToastUtils.showToast(this, "设置头像失败!");
                }
                cursor.close();
            } else {
                String cachePath = "";
                if (path.startsWith("file:///storage/")) {
                    photoPath = path.replace("file://", "");
                    String directory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wxhn";
                    File cacheDirectory = new File(directory);
                    if (!cacheDirectory.exists()) {
                        cacheDirectory.mkdirs();
                    }
                    cachePath = directory + "/" + System.currentTimeMillis() + ".png";
                    try {
                        Bitmap bitmap = decodeSampledBitmap(photoPath, 480, 320);
                        saveBitmapToFile(cachePath, bitmap);
                        uploadAvatar(cachePath);
                    } catch (IOException e) {
                        dismissCustomDialog();
                        ToastUtils.showToast(this, "设置头像失败!");
                        e.printStackTrace();
                    }
                } else {
                    dismissCustomDialog();
                    ToastUtils.showToast(this, "设置头像失败!");
                }
            }
        } else if (requestCode == CAMERA && resultCode == RESULT_OK) {
            showCustomDialog(R.string.set_headimg);
            // photoPath is empty until openCamera has launched a capture, and is kept across a
            // recreation by onSaveInstanceState. A result without it leaves the progress dialog up.
            if (!TextUtils.isEmpty(photoPath)) {
                String directory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wxhn";
                File cacheDirectory = new File(directory);
                if (!cacheDirectory.exists()) {
                    cacheDirectory.mkdirs();
                }
                // Each result gets its own timestamped cache file, so an upload still in flight
                // keeps its file.
                String cachePath = directory + "/" + System.currentTimeMillis() + ".png";
                try {
                    Bitmap bitmap = decodeSampledBitmap(photoPath, 480, 320);
                    saveBitmapToFile(cachePath, bitmap);
                    uploadAvatar(cachePath);
                } catch (IOException e) {
                    dismissCustomDialog();
                    ToastUtils.showToast(this, "设置头像失败!");
                    e.printStackTrace();
                }
            }
        }
    }

    @Subscribe
    public void upDateUserInfoEventHandler(SwitchState passState) {
        if (passState.getEnabled()) {
            UserProfileFetch.fetchUserProfile(this, new Messenger(userInfoHandler));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops bus events from reaching this destroyed screen.
        AppHelper.INSTANCE.unregister(this);
    }

    private void hideKeyboard() {
        // The keyboard is hidden through the nickname field's window token.
        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(nicknameEdit, InputMethodManager.SHOW_FORCED);
        inputManager.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
    }
}
