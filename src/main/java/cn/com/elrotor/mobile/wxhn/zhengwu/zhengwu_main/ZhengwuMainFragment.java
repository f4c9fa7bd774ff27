package cn.com.elrotor.mobile.wxhn.zhengwu.zhengwu_main;

import android.support.v4.app.Fragment;

public class ZhengwuMainFragment extends Fragment {
}
