/*
 * Displays one tutorial image chosen by its position argument, and on the last page shows a button
 * that ends the tutorial.
 */
package cn.com.elrotor.mobile.wxhn.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.com.elrotor.mobile.wxhn.main.MainActivity;
import cn.com.elrotor.xhncloud.xinfurong.R;

public class HelpFragment extends Fragment {

	private ImageView imageView;
	private ImageButton beginButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_help, container, false);
		imageView = (ImageView) view.findViewById(R.id.iv_help);
		beginButton = (ImageButton) view.findViewById(R.id.btn_begin);
		if (getArguments() != null) {
			position = getArguments().getInt("position");
			settingEnter = getArguments().getBoolean("settingEnter");
			// With four images the button appears only at position 3; pressing it opens
			// MainActivity on first run, and in both cases finishes the host activity.
			if (position == HelpActivity.imageResIds.length - 1) {
				beginButton.setVisibility(View.VISIBLE);
				beginButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(!settingEnter){
							Intent intent = new Intent(getActivity(), MainActivity.class);
							startActivity(intent);
						}
						getActivity().finish();
					}
				});
			} else {
				beginButton.setVisibility(View.GONE);
			}
		}
		return view;
	}

	/**
	 * Filled from arguments in onCreateView and read in onActivityCreated.
	 */
	private int position;

	private boolean settingEnter = false;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so imageView is already bound. Without arguments position stays
		// 0 and the first image is shown.
		if (position != -1) {
			int imageResId = HelpActivity.imageResIds[position];
			imageView.setImageResource(imageResId);
		}
	}
}
