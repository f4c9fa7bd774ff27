/*
 * Builds the same page as NewspaperFragment through super.onCreateView and then only puts the
 * "title" argument into fragment_found_title. The fragment must therefore be created with an
 * arguments Bundle, and the inherited layout must contain that view.
 */
package cn.com.elrotor.mobile.wxhn.browser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elrotor.xhncloud.xinfurong.R;

/**
 * 服务页：与读报页相同的网页，顶栏显示本页标题
 */
public class ServiceFragment extends NewspaperFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.fragment_found_title)).setText(getArguments().getString("title"));
        return view;
    }
}
