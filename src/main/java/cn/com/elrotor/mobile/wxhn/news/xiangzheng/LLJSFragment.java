package cn.com.elrotor.mobile.wxhn.news.xiangzheng;

import android.support.v4.app.Fragment;

public class LLJSFragment extends Fragment {
}
