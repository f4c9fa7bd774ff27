// Stand-in for JPush's cn.jpush.android.api.InstrumentedActivity: a plain Activity (the real one
// only reports the activity's lifecycle to the push service).
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
