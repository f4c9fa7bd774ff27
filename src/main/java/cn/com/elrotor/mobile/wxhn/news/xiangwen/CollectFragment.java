package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import cn.com.elrotor.mobile.wxhn.base.BaseFragment;

public class CollectFragment extends BaseFragment {
    public static CollectFragment newInstance() {
        return new CollectFragment();
    }
}
