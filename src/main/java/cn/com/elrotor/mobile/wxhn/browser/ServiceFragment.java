package cn.com.elrotor.mobile.wxhn.browser;

import android.support.v4.app.Fragment;

public class ServiceFragment extends Fragment {
}
