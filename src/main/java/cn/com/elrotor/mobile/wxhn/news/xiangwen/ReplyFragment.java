package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import cn.com.elrotor.mobile.wxhn.base.BaseFragment;

public class ReplyFragment extends BaseFragment {
    public static ReplyFragment newInstance() {
        return new ReplyFragment();
    }
}
