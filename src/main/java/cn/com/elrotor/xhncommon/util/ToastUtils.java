/*
 * Shows custom toasts: a text message near the bottom of the screen, or a centred image such as a
 * font-size indicator chosen by index. Every method inflates a fresh layout and then reuses the
 * single shared Toast, updating its duration, gravity and view before showing it, so each call
 * replaces what that Toast last displayed.
 */
package cn.com.elrotor.xhncommon.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elrotor.xhncommon.R;

public class ToastUtils {
	/**
	 * One Toast, made with the application context of the first context passed in, is shared by
	 * every method here; its views are inflated with the application context too, so it keeps no
	 * Activity.
	 */
	private static Toast toast;
	/**
	 * Used by showFontSizeToast and showFontSizeLongToast, which accept positions 0 to 4.
	 */
	private static int[] FONT_SIZES = { R.mipmap.fontsize_min, R.mipmap.fontsize_mid, R.mipmap.fontsize_mid_max,
			R.mipmap.fontsize_max, R.mipmap.fontsize_change };

	@SuppressLint("InflateParams")
	public static void showToast(Context context, String info) {
		// A null context or null or empty text shows nothing.
		if (context != null && !TextUtils.isEmpty(info)) {
			int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

			LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
			View layout = inflater.inflate(R.layout.my_toast, null);
			TextView text = (TextView) layout.findViewById(R.id.toast);
			text.setText(info);

			if (toast == null) {
				// The text given to makeText never appears, because setView swaps in the inflated
				// layout before show.
				toast = Toast.makeText(context.getApplicationContext(), info, Toast.LENGTH_LONG);
			} else {
				toast.setDuration(Toast.LENGTH_LONG);
			}
			// Raised an eighth of the screen height above the bottom, e.g. 240 px on a 1920 px
			// tall screen.
			toast.setGravity(Gravity.BOTTOM, 0, screenHeight / 8);
			toast.setView(layout);
			toast.show();
		}
	}

	@SuppressLint("InflateParams")
	public static void showFontSizeToast(Context context, int index) {
		if (context != null) {
			LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
			View layout = inflater.inflate(R.layout.dialog_textsize_change, null);
			ImageView image = (ImageView) layout.findViewById(R.id.imageView);
			// An index of 5 or more keeps the layout's own image instead of failing.
			if (index < FONT_SIZES.length) {
				image.setImageResource(FONT_SIZES[index]);
			}

			if (toast == null) {
				toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
			} else {
				toast.setDuration(Toast.LENGTH_SHORT);
			}
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(layout);
			toast.show();
		}
	}

	@SuppressLint("InflateParams")
	public static void showImageToast(Context context, int imageResId) {
		if (context != null) {
			LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
			View layout = inflater.inflate(R.layout.dialog_textsize_change, null);
			ImageView image = (ImageView) layout.findViewById(R.id.imageView);
			// Any drawable resource can be shown here, in the same layout the font-size toasts
			// use.
			image.setImageResource(imageResId);

			if (toast == null) {
				toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
			} else {
				toast.setDuration(Toast.LENGTH_SHORT);
			}
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(layout);
			toast.show();
		}
	}

	/**
	 * Same as showFontSizeToast except the toast stays up for LENGTH_LONG.
	 */
	@SuppressLint("InflateParams")
	public static void showFontSizeLongToast(Context context, int index) {
		if (context != null) {
			LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
			View layout = inflater.inflate(R.layout.dialog_textsize_change, null);
			ImageView image = (ImageView) layout.findViewById(R.id.imageView);
			if (index < FONT_SIZES.length) {
				image.setImageResource(FONT_SIZES[index]);
			}

			if (toast == null) {
				toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_LONG);
			} else {
				toast.setDuration(Toast.LENGTH_LONG);
			}
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(layout);
			toast.show();
		}
	}

}
