/*
 * Callback for a click on an item, given the clicked View and its int position.
 */
package cn.com.elrotor.xhncommon.util;

import android.view.View;

public interface OnViewItemClickListener {
	public void onItemClick(View v, int position);
}
