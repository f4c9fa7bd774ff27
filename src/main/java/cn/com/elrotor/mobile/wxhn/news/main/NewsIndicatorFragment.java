package cn.com.elrotor.mobile.wxhn.news.main;

import android.support.v4.app.Fragment;

public class NewsIndicatorFragment extends Fragment {
}
