/*
 * Drives the app end to end under Robolectric, printing each screen's texts and saving its
 * picture. start runs two launches in order in one test, since the second shows what the first
 * stored. Screens are chained by hand: launch and open build an activity from an intent, and
 * follow waits until the current screen starts another, then opens it. live advances the device
 * clock in step with real time while AppHost.waitFor runs services and the main looper. The field
 * current holds the screen being driven; show, leave and openFirstRow act on it.
 */
package cn.com.elrotor.mobile.wxhn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start (README: mvn -q -o test -Pstart), not one of the tests: runs the app in Robolectric as
 * a launcher would, against the server stand-in, with time passing as on the clock. The first
 * launch is a first run: the welcome page (it fetches and stores the splash ads), then
 * MainActivity, which asks for its permissions (granted, as a user would); back twice leaves it.
 * The second launch shows a stored splash ad with its countdown, then MainActivity, whose tabs are
 * clicked one by one (on the news tab, its first row is opened). Each screen's visible texts are printed and its picture saved under
 * target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File pictures = new File("target/start");
    /**
     * Replaced by open; openFirstRow points it back to MainActivity after its detour.
     */
    private ActivityController<? extends Activity> current;
    /**
     * Counts saved pictures, so file names sort in the order screens were shown.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        AppHost.server();
        pictures.mkdirs();

        System.out.println("\n######## 第一次启动");
        launch();
        // A condition that never holds makes live a plain wait of the given length, here half a
        // second.
        live(() -> false, 500);
        show("欢迎页");
        follow();
        // The permission request is looked for among the activities the application has seen
        // started.
        grantAskedPermissions();
        live(() -> false, 1000);
        show("主页");
        leave();

        System.out.println("\n######## 再次启动");
        launch();
        // Looked up once before waiting, so the lambda keeps testing this view of the welcome
        // screen.
        View ad = current.get().findViewById(cn.com.elrotor.xhncloud.xinfurong.R.id.fl_count_down_middle);
        // Ends as soon as the countdown shows or the screen has already started the next one, at
        // most 10 s.
        live(() -> ad.isShown() || shadowOf(current.get()).peekNextStartedActivity() != null, 10000);
        show("欢迎页：启动广告");
        follow();
        TabWidget tabs = current.get().findViewById(android.R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getChildTabViewAt(i);
            tab.performClick();
            live(() -> false, 1000);
            // Services the tab started are run to the end before the next wait lets their replies
            // draw.
            AppHost.runServices();
            live(() -> false, 500);
            show("标签：" + String.join(" ", texts(tab)));
            // Only the first tab, the news tab, gets a row opened.
            if (i == 0) {
                openFirstRow();
            }
        }
        leave();
    }

    /** Starts the activity that the launcher lists for this package, in a new task. */
    private void launch() throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        // setClassName makes the intent explicit, which open needs to load the class.
        launcher.setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open(launcher);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the screen is laid out and
        // shown.
        current = Robolectric.buildActivity(screen, intent).setup();
    }

    /** Waits until the screen starts the next one, closes it if it finished, and opens the next. */
    private void follow() throws ClassNotFoundException {
        ShadowActivity shown = shadowOf(current.get());
        if (!live(() -> shown.peekNextStartedActivity() != null, 15000)) {
            throw new IllegalStateException(current.get().getClass().getSimpleName() + " started nothing");
        }
        Intent next = shown.getNextStartedActivity();
        // A screen that did not finish is left as it is, neither paused nor destroyed.
        if (current.get().isFinishing()) {
            current.pause().stop().destroy();
        }
        open(next);
    }

    /** The permission dialog the app asked for (Dexter's activity): every permission is allowed. */
    private void grantAskedPermissions() {
        // Nothing started means there is no request to answer.
        Intent ask = shadowOf(app).getNextStartedActivity();
        if (ask == null) {
            return;
        }
        ActivityController<DexterActivity> asking = Robolectric.buildActivity(DexterActivity.class, ask).setup();
        Activity dexter = asking.get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // Takes one started activity off Dexter's queue so it is not read later.
        shadowOf(dexter).getNextStartedActivity();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // One PERMISSION_GRANTED per requested permission: two permissions give {GRANTED,
        // GRANTED}, passed back as the system would after a user allows them.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        System.out.println("\n（权限：允许 " + String.join("、", request.requestedPermissions) + "）");
        asking.pause().stop().destroy();
    }

    /** Taps the first row of the list shown (the news tab's) and shows the screen it opens; then back. */
    private void openFirstRow() throws Exception {
        ListView list = shownList(current.get().getWindow().getDecorView());
        if (list == null) {
            return;
        }
        // The first data row comes after the headers: with one header, its position is 1.
        int position = list.getHeaderViewsCount();
        // getChildAt counts from the first visible row: position 1 with first visible 0 gives
        // child 1.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent opened = shadowOf(current.get()).getNextStartedActivity();
        if (opened == null) {
            return;
        }
        // MainActivity is kept aside while the opened screen is shown and destroyed, then current
        // points back to it.
        ActivityController<? extends Activity> main = current;
        open(opened);
        live(() -> false, 500);
        AppHost.runServices();
        live(() -> false, 500);
        show("点开第一条新闻");
        current.pause().stop().destroy();
        current = main;
    }

    private static ListView shownList(View view) {
        // Hidden subtrees are skipped entirely.
        if (!view.isShown()) {
            return null;
        }
        // A list counts only if it has more items than headers, that is, at least one data row.
        if (view instanceof ListView && ((ListView) view).getCount() > ((ListView) view).getHeaderViewsCount()) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = shownList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Presses back until MainActivity leaves (on a tab other than news, back first goes to news). */
    private void leave() {
        // At most three presses, stopping once the screen finishes; the toast count taken before
        // each press tells whether that press showed a toast.
        for (int i = 0; i < 3 && !current.get().isFinishing(); i++) {
            int toasts = ShadowToast.shownToastCount();
            current.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            live(() -> false, 300);
            System.out.println(ShadowToast.shownToastCount() == toasts ? "\n（返回键）"
                    : "\n（返回键，提示：" + AppHost.toastText() + "）");
        }
        System.out.println(current.get().isFinishing() ? "（已退出）" : "（未退出）");
        current.pause().stop().destroy();
    }

    /** Prints the screen's visible texts and saves its picture. */
    private void show(String title) throws IOException {
        Activity activity = current.get();
        View root = activity.getWindow().getDecorView();
        List<String> texts = texts(root);
        System.out.println("\n== " + title + "（" + activity.getClass().getSimpleName() + "）");
        System.out.println(texts.isEmpty() ? "（无文字）" : String.join(" | ", texts));
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // ++ runs first, so numbering starts at 01: the second screen, a MainActivity, is saved as
        // 02-MainActivity.png.
        File file = new File(pictures, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("图片：" + file.getPath());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Read before the visibility check below, so even a WebView that is not VISIBLE yields its
        // text or path.
        if (view instanceof WebView) {
            // A page given as data shows its text; a page loaded from an address shows its path only
            // (the app's hosts stay hidden), also while the loading tip covers it: Robolectric's
            // WebView loads nothing, so a page never finishes.
            ShadowWebView page = shadowOf((WebView) view);
            if (page.getLastLoadDataWithBaseURL() != null) {
                texts.add(Html.fromHtml(page.getLastLoadDataWithBaseURL().data).toString().trim().replace('\n', ' '));
            } else if (page.getLastLoadedUrl() != null) {
                texts.add("网页：…" + Uri.parse(page.getLastLoadedUrl()).getEncodedPath());
            }
        }
        // An INVISIBLE or GONE view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Line breaks become spaces so each text stays on one printed line.
        if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Lets time pass on the device as it passes on the clock (the app's services run and the main
     * looper works meanwhile), until the condition holds or timeoutMillis have passed.
     */
    private static boolean live(BooleanSupplier condition, long timeoutMillis) {
        long last = System.currentTimeMillis();
        long end = last + timeoutMillis;
        // Each round gives waitFor 20 ms, so the condition is checked about every 20 ms of real
        // time.
        while (!AppHost.waitFor(condition, 20)) {
            long now = System.currentTimeMillis();
            if (now > end) {
                return false;
            }
            // The looper's clock moves by the real time since the last round, so posted delays
            // such as the countdown run out as they would on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
        return true;
    }
}
