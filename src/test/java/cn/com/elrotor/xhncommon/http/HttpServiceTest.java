/*
 * Calls HttpService.onHandleIntent directly, with a Messenger under "msg" and a parser class under
 * "parser". It then idles the main looper so the one expected reply reaches the handler. Three
 * nested parsers stand for success, a JSON failure and an I/O failure, and an intent with no
 * parser is the fourth case. The checks cover the code in arg1, the text in obj, and the list
 * packed as element 0 of "list".
 */
package cn.com.elrotor.xhncommon.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.com.elrotor.xhncommon.intent.IntentHandler;

/** HttpService runs the parser class an intent names and answers its caller through the Messenger. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpServiceTest {

    /**
     * These parsers are public and static: an inner class could not be created from its Class
     * alone without an instance of the test.
     */
    public static class ListParser implements IntentHandler {
        @Override
        public void handle(HttpService service, Intent intent) {
            service.sendMessage(intent, ResultCodes.CODE_STATE_UPDATED, "ok", Collections.singletonList("row"));
        }
    }

    public static class BrokenReplyParser implements IntentHandler {
        @Override
        public void handle(HttpService service, Intent intent) throws Exception {
            // A JSONException must come back as CODE_NETWORK_FAIL with UNSTABLE_MSG.
            throw new JSONException("no statecode");
        }
    }

    public static class OfflineParser implements IntentHandler {
        @Override
        public void handle(HttpService service, Intent intent) throws Exception {
            // An IOException must come back as NETWORK_UNAVAILABLE_MSG, which tells it apart from
            // the JSON failure.
            throw new IOException("down");
        }
    }

    private Message run(Class<?> parser) {
        final List<Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the Looper recycles msg after dispatch.
                got.add(Message.obtain(msg));
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HttpService.class)
                .putExtra("msg", new Messenger(handler));
        // With null the extra is left out, which must give PARSER_FAIL_MSG.
        if (parser != null) {
            intent.putExtra("parser", parser);
        }
        HttpService service = Robolectric.buildService(HttpService.class, intent).create().get();
        // Called directly so the parser runs synchronously on this thread, after create() has set
        // the service up.
        service.onHandleIntent(intent);
        // The Messenger posts to the main looper, so nothing reaches got until that looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one reply per intent, on failure as well as on success.
        assertEquals(1, got.size());
        return got.get(0);
    }

    @Test
    public void parserResultReachesCallerWithWholeListAsFirstElement() {
        Message msg = run(ListParser.class);
        assertEquals(ResultCodes.CODE_STATE_UPDATED, msg.arg1);
        assertEquals("ok", msg.obj);
        // The list arrives wrapped: element 0 of "list" is the parser's whole list, not its first
        // row.
        List<?> list = (List<?>) msg.getData().getParcelableArrayList("list").get(0);
        assertNotNull(list);
        assertEquals("row", list.get(0));
    }

    @Test
    public void failuresAreToldApartByTheirText() {
        Message broken = run(BrokenReplyParser.class);
        assertEquals(ResultCodes.CODE_NETWORK_FAIL, broken.arg1);
        assertEquals(ResultCodes.UNSTABLE_MSG, broken.obj);
        assertEquals(ResultCodes.NETWORK_UNAVAILABLE_MSG, run(OfflineParser.class).obj);
        assertEquals(ResultCodes.PARSER_FAIL_MSG, run(null).obj);
    }
}
