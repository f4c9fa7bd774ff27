package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import cn.com.elrotor.mobile.wxhn.base.BaseFragment;

public class ThemeFragment extends BaseFragment {
    public static ThemeFragment newInstance() {
        return new ThemeFragment();
    }
}
