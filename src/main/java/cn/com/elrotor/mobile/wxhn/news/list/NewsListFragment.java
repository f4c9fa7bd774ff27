package cn.com.elrotor.mobile.wxhn.news.list;

import android.support.v4.app.Fragment;

public class NewsListFragment extends Fragment {
}
