/*
 * Extends the support FragmentTabHost to keep the FragmentManager passed to setup(), so
 * getFragment() can find a tab's Fragment by its tag.
 */
package cn.com.elrotor.xhncommon.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;

/**
 * 以Fragment为内容的TabHost，可按标签取得对应的Fragment
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

    private FragmentManager fragmentManager;

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        // Until setup() runs this stays null, and getFragment() returns null instead of throwing.
        fragmentManager = manager;
    }

    /**
     * 标签对应的Fragment，未创建时为null
     */
    public Fragment getFragment(String tag) {
        return fragmentManager != null ? fragmentManager.findFragmentByTag(tag) : null;
    }
}
