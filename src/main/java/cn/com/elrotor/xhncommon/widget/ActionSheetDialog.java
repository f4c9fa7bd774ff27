/*
 * A bottom sheet dialog that lists the given strings as tappable rows. The constructor inflates
 * one row per item and binds each row's click to the listener with that row's index. It then pins
 * the window to the bottom at full width.
 */
package cn.com.elrotor.xhncommon.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elrotor.xhncommon.R;
import cn.com.elrotor.xhncommon.util.OnValueChangeListener;

/**
 * 底部弹出的选项列表，点击第i项时回调onValueChanged(i)；关闭由回调方负责
 */
public class ActionSheetDialog extends Dialog {

    public ActionSheetDialog(Context context, String[] items, final OnValueChangeListener listener) {
        super(context, R.style.common_dialog);
        setContentView(R.layout.common_action_sheet_dialog);
        LinearLayout itemsLayout = (LinearLayout) findViewById(R.id.action_sheet_items);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < items.length; i++) {
            // Inflating against the parent without attaching it gives the row proper layout
            // params; addView() attaches it afterwards.
            TextView itemView = (TextView) inflater.inflate(R.layout.common_action_sheet_item, itemsLayout, false);
            itemView.setText(items[i]);
            // A final copy of i gives each row its own index, so tapping the third row passes 2.
            final int position = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onValueChanged(position);
                }
            });
            itemsLayout.addView(itemView);
        }
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
