/*
 * Drives the account screens under Robolectric against the server held by AppHost. Users are
 * seeded straight into the server's "users" list, and screens are opened through start so the
 * @After hook can close them. Clicks go through click, which runs AppHost's pending services
 * before any assertion. Tests cover registering then logging in, refused logins, SMS password
 * reset, nickname and password changes, avatar uploads from the photo library and the camera,
 * logout, and third-party sign-in and linking through UMShareAPI.setAccount. Tests share the
 * server's lists and PreferenceHelper's stored user, so each test makes fresh phone numbers and
 * its seeded users don't meet earlier ones.
 */
package cn.com.elrotor.mobile.wxhn.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import cn.com.elrotor.mobile.wxhn.AppHost;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.SweetAlert.SweetAlertDialog;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;

/** Sign-in, registration and the account screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The Robolectric application, used as the context for every Intent and every PreferenceHelper
     * read or write.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller opened through start is recorded here so closeScreens can close it. A
     * screen built directly with buildActivity must be added by hand, as the camera test does.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Screens are closed, so none stays on the app's bus for the next test. */
    @After
    public void closeScreens() {
        // Clears any third-party account a test set, so the next test's sign-in finds none.
        UMShareAPI.setAccount(null);
        screens.forEach(ActivityController::close);
    }

    /**
     * Builds an 11-digit number: "139" followed by nanoTime modulo 10^8, zero-padded to eight
     * digits. floorMod keeps the remainder non-negative. Example: nanoTime 1234567890123 gives
     * 67890123, so the number is "13967890123".
     */
    private static String newPhone() {
        return String.format("139%08d", Math.floorMod(System.nanoTime(), 100000000L));
    }

    /** A user that only the server knows yet; returns its user name (password "pw" + name). */
    private static String newUser() throws Exception {
        String phone = newPhone();
        // The uid is 5000 plus the list's current length, so the first seeded user gets 5000 and
        // the next 5001. The user name is "u" plus the phone and the password is "pwu" plus the
        // phone, which equals "pw" plus the user name, as the tests pass it. logintype "1" and an
        // empty photo and openid mark an ordinary account.
        AppHost.server().items("users").put(new JSONObject().put("uid", 5000 + AppHost.server().items("users").length())
                .put("username", "u" + phone).put("password", "pwu" + phone).put("uname", "用户" + phone)
                .put("mobile", phone).put("photo", "").put("auth", UUID.randomUUID().toString())
                .put("logintype", "1").put("openid", ""));
        // Callers that need the phone strip the leading "u" with substring(1).
        return "u" + phone;
    }

    /** The code the server stand-in sent to the phone by SMS. */
    private static String smsCode(String phone) throws Exception {
        // Scans the server's sent codes and returns the first one whose phone matches. Returns
        // null when the server never sent a code to that phone.
        JSONArray codes = AppHost.server().items("smsCodes");
        for (int i = 0; i < codes.length(); i++) {
            if (codes.getJSONObject(i).getString("phone").equals(phone)) {
                return codes.getJSONObject(i).getString("code");
            }
        }
        return null;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume before it is recorded for
        // closing.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        // Runs AppHost's pending services so the requests the click started have replied, and
        // their toasts or stored values exist, before the caller asserts.
        activity.findViewById(id).performClick();
        AppHost.runServices();
    }

    private static String toast() {
        // Reads the R.id.toast TextView inside the latest toast's own view. It throws if no toast
        // has been shown yet.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast)).getText().toString();
    }

    private LoginActivity login(String name, String password) {
        // Every login screen is opened with isCallBack true. Callers judge success by whether the
        // screen is finishing.
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("isCallBack", true));
        type(login, R.id.login_username, name);
        type(login, R.id.login_password, password);
        click(login, R.id.login_btn);
        return login;
    }

    /** The register steps ask for READ_PHONE_STATE through Dexter's own screen, as the device would. */
    private void grantThroughDexter(Activity activity, int button) throws Exception {
        // The permission is granted before the click, so Dexter's screen finds it already held and
        // reports it granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Clears earlier launches so getNextStartedActivity returns the one this click starts.
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(button).performClick();
        Intent dexter = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        // The launched intent is built into a real DexterActivity so its permission check runs.
        // runServices then lets the step act on the grant. The screen is closed here because it is
        // not in screens.
        ActivityController<DexterActivity> permissionScreen = Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        AppHost.runServices();
        permissionScreen.close();
    }

    @Test
    public void registeredUserLogsInWithItsPassword() throws Exception {
        String phone = newPhone();
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("isCallBack", true));
        login.findViewById(R.id.login_register).performClick();
        // The register link starts the first step for a result. The request is kept so the final
        // result can be routed back to the login screen later.
        ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();

        RegisterFirstStep first = start(RegisterFirstStep.class, toRegister.intent);
        type(first, R.id.register_name, phone);
        grantThroughDexter(first, R.id.register_register);
        // On success the first step finishes itself and hands the phone to the second step as
        // "phonenum".
        assertTrue(first.isFinishing());
        Intent toSecond = shadowOf(first).getNextStartedActivity();
        assertEquals(phone, toSecond.getStringExtra("phonenum"));

        RegisterSecondStep second = start(RegisterSecondStep.class, toSecond);
        // Reads the code the server recorded for this phone.
        type(second, R.id.register_ver_code, smsCode(phone));
        type(second, R.id.register_pwd, "secret88");
        grantThroughDexter(second, R.id.register_register);
        assertTrue(second.isFinishing());
        // The second step finishes with LoginActivity.REGISTER as its result code.
        assertEquals(LoginActivity.REGISTER, shadowOf(second).getResultCode());

        // The first step forwards its caller's result to the second, so the login screen gets it.
        PreferenceHelper.clearUserInfo(app);
        // Delivers the second step's result under the request that opened the first step, as the
        // login screen would receive it.
        shadowOf(login).receiveResult(toRegister.intent, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        AppHost.runServices();

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // After registering, the stored user name is the phone itself.
        assertEquals(phone, PreferenceHelper.getUserInfo(app, "username"));
        assertTrue(PreferenceHelper.isLoggedIn(app));
    }

    @Test
    public void loginRefusesWrongPasswordUnknownUserAndEmptyFields() throws Exception {
        String name = newUser();
        LoginActivity login = login(name, "wrong-password");
        assertEquals("密码错误", toast());
        assertFalse(login.isFinishing());
        assertFalse(PreferenceHelper.isLoggedIn(app));

        // Appending "x" makes a name the server does not hold, while the password is the real one.
        login(name + "x", "pw" + name);
        assertEquals("用户不存在", toast());

        login = login("", "");
        assertEquals("请输入用户名...", toast());
        // With empty fields the screen refuses before starting any service.
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void passwordResetBySmsCode() throws Exception {
        String name = newUser();
        // Drops the leading "u" from the user name to get the phone.
        String phone = name.substring(1);
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("isCallBack", true));
        // The forget-password link switches the login screen into reset mode, with a code field
        // and a get-code button.
        login.findViewById(R.id.login_forget_pwd).performClick();
        type(login, R.id.login_username, phone);
        click(login, R.id.login_get_code);
        assertEquals("获取验证码成功！", toast());

        // Picks a code that surely differs from the one sent: "111111" if the server sent
        // "000000", otherwise "000000".
        type(login, R.id.login_code, "000000".equals(smsCode(phone)) ? "111111" : "000000");
        type(login, R.id.login_password, "resetpw1");
        click(login, R.id.login_btn);
        assertEquals("验证码错误", toast());

        // The new password "resetpw1" is still in its field, so only the code changes for this
        // attempt.
        type(login, R.id.login_code, smsCode(phone));
        click(login, R.id.login_btn);
        assertEquals("密码已重置，请登录", toast());
        // After the reset the code row is hidden, so the next click on login_btn is a plain login.
        assertEquals(View.GONE, login.findViewById(R.id.login_code_layout).getVisibility());

        // Logs in with the phone and the new password still in the fields. The stored user name is
        // then the account's user name, not the phone.
        click(login, R.id.login_btn);
        assertTrue(login.isFinishing());
        assertEquals(name, PreferenceHelper.getUserInfo(app, "username"));
    }

    @Test
    public void mineTabShowsTheSignedInName() throws Exception {
        String name = newUser();
        assertTrue(login(name, "pw" + name).isFinishing());

        // Started after login, so the centre reads the user already stored by PreferenceHelper.
        PersonalCenterActivity centre = start(PersonalCenterActivity.class, new Intent(app, PersonalCenterActivity.class));

        assertEquals(name, text(centre, R.id.pc_username));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.pc_username).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.pc_login_btn).getVisibility());
    }

    @Test
    public void nicknameChangedIsShown() throws Exception {
        String name = newUser();
        login(name, "pw" + name);
        UserManagerActivity manager = start(UserManagerActivity.class, new Intent(app, UserManagerActivity.class).putExtra("isCallBack", true));
        // Lets the profile request started on create finish before the screen is used.
        AppHost.runServices();

        // Tapping the nickname opens its edit field. The top-right button then submits it.
        manager.findViewById(R.id.tv_user_nickname).performClick();
        type(manager, R.id.et_user_nickname, "新昵称" + name);
        click(manager, R.id.tv_top_right_btn);

        assertEquals("修改昵称成功！", toast());
        assertEquals("新昵称" + name, text(manager, R.id.tv_user_nickname));
        // The new nickname is also written over the stored "username".
        assertEquals("新昵称" + name, PreferenceHelper.getUserInfo(app, "username"));
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
    }

    /** The device's photo library: one picture, its row holding value under column; a camera's new entry records its file. */
    private static final class Photos extends ContentProvider {
        /**
         * The one column the returned row holds.
         */
        final String column;
        final String value;
        /**
         * The "_data" path from the last insert, which is where the camera is told to write its
         * picture.
         */
        String inserted;

        Photos(String column, String value) {
            this.column = column;
            this.value = value;
            ShadowContentResolver.registerProviderInternal("media", this);
        }

        public boolean onCreate() { return true; }
        /**
         * Whatever URI or columns are asked for, the answer is one row holding only `column`. A
         * caller asking for any other column finds it missing.
         */
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(new String[] {column});
            row.addRow(new Object[] {value});
            return row;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) {
            // Records the file path the new entry asks for and answers with the given URI plus
            // "/2".
            inserted = values.getAsString("_data");
            return Uri.withAppendedPath(uri, "2");
        }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** Taps the avatar and the sheet's item: 0 the camera, 1 the photos. */
    private static void chooseAvatar(Activity manager, int item) {
        // The avatar click opens an action sheet dialog. Its items are read from the latest
        // dialog's action_sheet_items group by index.
        click(manager, R.id.im_avatar);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_items)).getChildAt(item).performClick();
    }

    private static void pickPhoto(Activity manager) {
        chooseAvatar(manager, 1);
        Intent pick = shadowOf(manager).getNextStartedActivityForResult().intent;
        shadowOf(manager).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
    }

    @Test
    public void avatarPickedFromThePhotosIsServedBackAsUploaded() throws Exception {
        String name = newUser();
        login(name, "pw" + name);
        UserManagerActivity manager = start(UserManagerActivity.class, new Intent(app, UserManagerActivity.class));
        AppHost.runServices();
        File picture = new File(app.getCacheDir(), "chosen.jpg");
        // Writes a real 64×48 JPEG so the picture can be decoded.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        new Photos("_data", picture.getPath());

        pickPhoto(manager);
        // Polls for up to 10000 ms until the stored photo URL contains "/upload/", meaning the
        // upload reply has been stored.
        assertTrue(AppHost.waitFor(() -> PreferenceHelper.getUserInfo(app, "photo").contains("/upload/"), 10000));

        // The app keeps its copy under "wxhn" in external storage. The test takes the first file
        // there and compares its bytes with what the stored URL serves, so the server returned
        // exactly the uploaded bytes.
        File[] uploaded = new File(Environment.getExternalStorageDirectory(), "wxhn").listFiles();
        try (InputStream served = new URL(PreferenceHelper.getUserInfo(app, "photo")).openStream()) {
            assertArrayEquals(Files.readAllBytes(uploaded[0].toPath()), served.readAllBytes());
        }
    }

    /** A row without a file path, or a path whose file is gone: the wait ends with a message. */
    @Test
    public void avatarPickWithoutAReadablePictureEndsWithAMessage() throws Exception {
        String name = newUser();
        login(name, "pw" + name);
        UserManagerActivity manager = start(UserManagerActivity.class, new Intent(app, UserManagerActivity.class));
        AppHost.runServices();
        // As a device's decoder: a file it cannot read gives no picture.
        ShadowBitmapFactory.setAllowInvalidImageData(false);

        // Two failing rows: one with no "_data" column at all, and one whose path names a file
        // that was never written.
        String[][] rows = { {"_display_name", "chosen.jpg"}, {"_data", new File(app.getCacheDir(), "deleted.jpg").getPath()} };
        for (String[] row : rows) {
            new Photos(row[0], row[1]);
            pickPhoto(manager);
            // Runs what is queued on the main thread, so the failure handling has dismissed the
            // dialog and shown its toast.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("设置头像失败!", toast());
        }
        // The photo stays as newUser seeded it, empty, after both failures.
        assertEquals("", PreferenceHelper.getUserInfo(app, "photo"));
    }

    /** The system recreates the screen while the camera is in front; the photo taken is still uploaded. */
    @Test
    public void photoTakenWhileTheScreenWasRecreatedIsUploaded() throws Exception {
        String name = newUser();
        login(name, "pw" + name);
        // Built directly because the test recreates it. It is added to screens so it is still
        // closed afterwards.
        ActivityController<UserManagerActivity> screen = Robolectric.buildActivity(UserManagerActivity.class).setup();
        screens.add(screen);
        AppHost.runServices();
        // The empty path is never read here. The provider is used for its insert, which records
        // where the camera should write.
        Photos library = new Photos("_data", "");
        // Storage is reported mounted and the camera permission granted, so the camera path gets
        // as far as launching the capture intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).clearNextStartedActivities();

        chooseAvatar(screen.get(), 0);
        ActivityController<DexterActivity> permissionScreen = Robolectric.buildActivity(DexterActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        AppHost.runServices();
        permissionScreen.close();
        // The capture intent was started for a result. It is kept so the result can be delivered
        // after recreation.
        Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Destroys the screen and builds a new one, as the system would. screen.get() now returns
        // the new instance.
        screen.recreate();
        // The picture is written only now, at the path the insert recorded, so the new instance
        // must still know that path to upload it.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(library.inserted));

        // Null data, as a camera that wrote to a given output URI returns.
        shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(AppHost.waitFor(() -> PreferenceHelper.getUserInfo(app, "photo").contains("/upload/"), 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Drains any work still queued after the upload.
        AppHost.runServices();
    }

    /** The user leaves the profile screen before its profile reply arrives; the reply is dropped. */
    @Test
    public void profileReplyAfterTheScreenIsLeftIsDropped() throws Exception {
        String name = newUser();
        login(name, "pw" + name);
        // Not added to screens, because this test destroys it itself.
        ActivityController<UserManagerActivity> screen = Robolectric.buildActivity(UserManagerActivity.class).setup();

        screen.get().findViewById(R.id.top_left_btn).performClick();
        // The screen is destroyed before runServices lets the profile reply arrive. The test
        // passes only if that late reply leaves the finished screen alone.
        screen.pause().stop().destroy();
        AppHost.runServices();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        String name = newUser();
        login(name, "pw" + name);
        PasswordModifyActivity modify = start(PasswordModifyActivity.class, new Intent(app, PasswordModifyActivity.class));

        type(modify, R.id.pwd_old, "not-the-password");
        type(modify, R.id.pwd_new, "brandnew1");
        click(modify, R.id.pwd_submit);
        assertEquals("原密码错误", toast());
        assertFalse(modify.isFinishing());

        type(modify, R.id.pwd_old, "pw" + name);
        click(modify, R.id.pwd_submit);
        assertTrue(modify.isFinishing());

        // Clears the stored user so the next logins start signed out.
        PreferenceHelper.clearUserInfo(app);
        // The old password is now refused.
        assertFalse(login(name, "pw" + name).isFinishing());
        assertEquals("密码错误", toast());
        assertTrue(login(name, "brandnew1").isFinishing());
    }

    @Test
    public void logoutClearsTheStoredUser() throws Exception {
        String name = newUser();
        login(name, "pw" + name);
        // The centre is started first so it is alive and listening when logout happens.
        PersonalCenterActivity centre = start(PersonalCenterActivity.class, new Intent(app, PersonalCenterActivity.class));
        UserManagerActivity manager = start(UserManagerActivity.class, new Intent(app, UserManagerActivity.class));
        AppHost.runServices();

        click(manager, R.id.loginout_btn);

        assertTrue(manager.isFinishing());
        assertFalse(PreferenceHelper.isLoggedIn(app));
        assertEquals("", PreferenceHelper.getUserInfo(app, "username"));
        // The centre heard the change on the bus and offers the login again.
        assertEquals(View.VISIBLE, centre.findViewById(R.id.pc_login_btn).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.pc_username).getVisibility());
    }

    @Test
    public void thirdPartySignInThroughTheStandIn() throws Exception {
        // Prefixing a fresh phone makes an openid no earlier test used.
        String openid = "wx-" + newPhone();
        Map<String, String> account = new HashMap<>();
        account.put("uid", openid);
        account.put("name", "微信好友");
        account.put("iconurl", "/img/" + openid + ".png");
        // Third-party sign-in answers with this map, whose uid, name and iconurl keys carry the
        // platform's id, name and picture.
        UMShareAPI.setAccount(account);
        PersonalCenterActivity centre = start(PersonalCenterActivity.class, new Intent(app, PersonalCenterActivity.class));

        click(centre, R.id.third_login_weixin);

        assertEquals("登陆成功！", toast());
        // A third-party sign-in is stored with logintype "3".
        assertEquals("3", PreferenceHelper.getUserInfo(app, "logintype"));
        assertEquals("微信好友", PreferenceHelper.getUserInfo(app, "uname"));
        assertEquals(PreferenceHelper.getUserInfo(app, "username"), text(centre, R.id.pc_username));
        // The server opened the account with the platform's id, name and picture in their places.
        JSONArray users = AppHost.server().items("users");
        // The account the sign-in opened is the last one in the list.
        JSONObject user = users.getJSONObject(users.length() - 1);
        assertEquals(openid, user.getString("openid"));
        assertEquals("微信好友", user.getString("uname"));
        assertEquals("/img/" + openid + ".png", user.getString("photo"));
    }

    @Test
    public void linkingAnAccountHeldByAnotherUserAsksFirst() throws Exception {
        String openid = "wx-" + newPhone();
        // Seeds another account, uid 9000, that already holds this openid, so the link below meets
        // a conflict.
        AppHost.server().items("users").put(new JSONObject().put("uid", 9000).put("username", openid).put("password", "")
                .put("uname", "旧账号").put("mobile", "").put("photo", "").put("auth", UUID.randomUUID().toString())
                .put("logintype", "3").put("openid", openid));
        String name = newUser();
        login(name, "pw" + name);
        Map<String, String> account = new HashMap<>();
        account.put("uid", openid);
        account.put("name", "微信好友");
        account.put("iconurl", "");
        UMShareAPI.setAccount(account);
        RelationThirdLoginActivity relation = start(RelationThirdLoginActivity.class, new Intent(app, RelationThirdLoginActivity.class));
        assertEquals("未绑定", text(relation, R.id.tv_bundle_wx));

        click(relation, R.id.bundle_wx_layout);
        // The conflict makes the screen ask for confirmation before it moves the link.
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("该账号已关联其他用户，继续将解除原有关联", ((TextView) confirm.findViewById(R.id.sweet_content)).getText().toString());
        confirm.findViewById(R.id.sweet_confirm).performClick();
        AppHost.runServices();

        assertEquals("已绑定", text(relation, R.id.tv_bundle_wx));
        // After linking, the stored flags mark WeChat as linked ("1") and QQ as not ("0").
        assertEquals("1", PreferenceHelper.getUserInfo(app, "wechat"));
        assertEquals("0", PreferenceHelper.getUserInfo(app, "qq"));
    }

    @Test
    public void cancelledThirdPartySignInLeavesTheUserSignedOut() {
        // No account was set, so the third-party sign-in ends as cancelled.
        PersonalCenterActivity centre = start(PersonalCenterActivity.class, new Intent(app, PersonalCenterActivity.class));

        click(centre, R.id.third_login_qq);

        assertEquals("取消授权", toast());
        assertFalse(PreferenceHelper.isLoggedIn(app));
        // No progress dialog was ever kept on the centre.
        assertNull(centre.dialog);
    }
}
