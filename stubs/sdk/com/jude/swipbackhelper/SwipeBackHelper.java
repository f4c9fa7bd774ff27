// Stand-in for SwipeBackHelper (com.jude.swipbackhelper), which no registry serves. It keeps each
// activity's swipe-back page, with its settings, from the activity's onCreate to its onDestroy;
// there is no swipe gesture.
package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class SwipeBackHelper {

    private static final Map<Activity, SwipeBackPage> pages = new HashMap<>();

    public static void onCreate(Activity activity) {
        pages.put(activity, new SwipeBackPage());
    }

    public static SwipeBackPage getCurrentPage(Activity activity) {
        return page(activity);
    }

    /**
     * Only checks that onCreate ran; the library's onPostCreate also attaches the swipe layout,
     * which never happens here.
     */
    public static void onPostCreate(Activity activity) {
        page(activity);
    }

    public static void onDestroy(Activity activity) {
        page(activity);
        pages.remove(activity);
    }

    private static SwipeBackPage page(Activity activity) {
        SwipeBackPage page = pages.get(activity);
        if (page == null) {
            throw new RuntimeException("You Should call SwipeBackHelper.onCreate(activity) first");
        }
        return page;
    }
}
