/*
 * Test host shared by the Robolectric tests and the start run. It lazily starts one XhnServer and
 * points the app at it through the xhn.server system property; setServerDown can swap that
 * property to a closed local port. waitFor is the loop all waiting goes through: each round it
 * builds and starts every service the app asked for, drops finished ones from the static running
 * list, idles the main looper, then checks the condition. runServices waits until that list and
 * the pending starts are empty. NewApplication clears running and the app's static singletons
 * before each new Application.
 */
package cn.com.elrotor.mobile.wxhn;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.xhncommon.R;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import com.android.volley.RequestQueue;
import com.karumi.dexter.Dexter;
import server.XhnServer;

/**
 * The host's part that tests and the start share: the server stand-in (started once per JVM, the
 * app pointed at it by the system property xhn.server), the services the app starts (run as the
 * OS would: an IntentService works on its own thread), and the main looper, pumped while waiting
 * because Volley and the services deliver their replies there. Each test (and the start) gets a
 * new Application, so what the app keeps in statics is let go before it is made (NewApplication).
 */
public final class AppHost {

    /**
     * Set once by server() and kept for the rest of the JVM.
     */
    private static XhnServer server;
    /**
     * Controllers of services started by waitFor and not yet judged finished; read by runServices
     * and cleared by NewApplication.
     */
    private static final List<ServiceController<? extends Service>> running = new ArrayList<>();

    private AppHost() {
    }

    /** The server stand-in, started on first use; the app's requests go to it from then on. */
    public static synchronized XhnServer server() {
        if (server == null) {
            try {
                server = new XhnServer();
            } catch (Exception e) {
                throw new IllegalStateException("server stand-in did not start", e);
            }
            // The property is set only after the constructor returned, so after a failed start
            // server stays null and the next call tries again.
            System.setProperty("xhn.server", server.baseUrl);
        }
        return server;
    }

    /** The text of the latest toast: the app's toasts show it in their own view (my_toast). */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The app's toasts carry their own view; if it has no view with id toast, the result is
        // null rather than a text.
        TextView text = toast == null ? null : (TextView) toast.getView().findViewById(R.id.toast);
        return text == null ? null : text.getText().toString();
    }

    /** Down: the app's requests go to a closed port on this machine; up: to the server stand-in again. */
    public static void setServerDown(boolean down) throws Exception {
        String url = server().baseUrl;
        if (down) {
            // Port 0 lets the OS pick a free port; the socket closes when the block ends, so
            // nothing listens there afterwards.
            try (ServerSocket socket = new ServerSocket(0)) {
                url = "http://127.0.0.1:" + socket.getLocalPort();
            }
        }
        System.setProperty("xhn.server", url);
    }

    /**
     * Starts the services the app has asked for, and pumps the main looper, until the condition
     * holds or timeoutMillis have passed; returns whether it holds.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        server();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Drains every start request queued since the last round; each service is created and
            // given one start command with startId 1.
            for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
                running.add(Robolectric.buildService(serviceClass(intent), intent).create().startCommand(0, 1));
            }
            // An IntentService stops itself after it has sent its reply; the idle below delivers it.
            running.removeIf(controller -> {
                Service service = controller.get();
                boolean intentService = service instanceof IntentService;
                if (intentService && shadowOf(service).isStoppedBySelf()) {
                    controller.destroy();
                }
                // A plain Service leaves the list right after it is started; an IntentService
                // stays until it has stopped itself, and is destroyed before it leaves.
                return !intentService || shadowOf(service).isStoppedBySelf();
            });
            // Runs what is queued on the main looper now, such as Volley responses and the
            // services' replies.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The condition is always checked once before the deadline, so a timeoutMillis of 0
            // still gives one full round.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports the condition as not met.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Waits until every service the app started, and each one its replies started, has finished. */
    public static void runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The pending-start check matters because a reply can start a further service after
        // running has already emptied.
        if (!waitFor(() -> running.isEmpty() && app.peekNextStartedService() == null, 20000)) {
            throw new IllegalStateException("services still running after 20 s");
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            // The intent must name its component; its class name is loaded as the service class.
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Run by Robolectric before each test's Application is made (listed in META-INF/services): a
     * new Application has a new database, its own Volley queue and services, and asks for
     * permissions anew, so what was made with the last one (DBHelper, HttpClientUtil's queue,
     * Dexter, the services still running) is let go.
     */
    public static final class NewApplication implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            // Controllers from the last Application are forgotten without being destroyed.
            running.clear();
            try {
                RequestQueue queue = (RequestQueue) letGo(HttpClientUtil.class, "requestQueue");
                if (queue != null) {
                    // Besides clearing the field, the old queue is stopped so its dispatchers stop
                    // working for the last Application.
                    queue.stop();
                }
                letGo(DBHelper.class, "instance");
                letGo(Dexter.class, "instance");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Reads a private static field, sets it to null and returns what it held; a missing field
         * throws.
         */
        private static Object letGo(Class<?> owner, String name) throws ReflectiveOperationException {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            Object old = field.get(null);
            field.set(null, null);
            return old;
        }
    }

    /**
     * Robolectric's own TabHost shadows keep tabs in a list of their own and put the indicators
     * beside the TabWidget; these (robolectric.properties) let Android's TabHost run as it does.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
