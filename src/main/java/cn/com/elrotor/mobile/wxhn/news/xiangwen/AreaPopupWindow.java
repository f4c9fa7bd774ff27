/*
 * Shows a full-screen drop-down list of XW_area entries below an anchor view, marks the entry at
 * selectedIndex with a check icon, and reports the user's choice through AreaSelectionListener.
 * The constructor inflates the layout and points the inner adapter at the shared areas field. It
 * also installs two click handlers: picking a row calls onItemSelected and then dismisses, while
 * tapping the transparent view only dismisses. Closing goes through the overridden dismiss, so
 * onDismiss follows each onItemSelected, and anchorIndex is echoed back unchanged in both
 * callbacks.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_area;
import cn.com.elrotor.xhncloud.xinfurong.R;

import java.util.List;

/**
 * 驻点/类型 选择窗口
 */
public class AreaPopupWindow extends PopupWindow {

    /**
     * AreaAdapter reads this field on every getCount and getView call, so a new list only shows
     * after a data-change notice, which setAreas sends.
     */
    private List<XW_area> areas;

    private View transparentView;

    private ListView listView;

    private AreaAdapter adapter;

    private LayoutInflater inflater;

    private AreaSelectionListener listener;

    //选择菜单锚点
    private int anchorIndex = -1;

    /**
     * Position of the row that shows the check icon; it is fixed at construction and is not
     * changed when a row is picked, since each pick closes the window.
     */
    private int selectedIndex = 0;

    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * The order matters: the listener sees the selection before dismiss fires onDismiss. For
     * anchor 2 and row 3 the calls are onItemSelected(2, 3) and then onDismiss(2).
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listener != null) {
                listener.onItemSelected(anchorIndex, position);
            }
            dismiss();
        }
    };

    public AreaPopupWindow(Context context, List<XW_area> areas, int anchorIndex, int selectedIndex, AreaSelectionListener listener) {
        this.inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.xw_list_popup_layout, null);
        setContentView(contentView);
        this.anchorIndex = anchorIndex;
        this.selectedIndex = selectedIndex;
        this.areas = areas;
        this.listener = listener;

        listView = (ListView) contentView.findViewById(R.id.xw_list_popup_layout_lv);
        transparentView = contentView.findViewById(R.id.xw_list_popup_layout_transparent);

        adapter = new AreaAdapter(context);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);
        transparentView.setOnClickListener(dismissListener);

        // Match-parent in both directions with outside touch off keeps taps inside the content
        // view, where the transparent view's click handler closes the window.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(false);
        update();
        // A ColorDrawable of 0 is fully transparent, and animation style 0 turns off the window's
        // show and hide transitions.
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(0);
    }

    /**
     * Takes effect at once because the adapter reads the field itself rather than holding its own
     * copy.
     */
    public void setAreas(List<XW_area> list) {
        this.areas = list;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class AreaAdapter extends BaseAdapter {

        private Context context;

        public AreaAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list counts as empty and gives zero rows.
            if (areas != null && areas.size() > 0) {
                return areas.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return areas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AreaViewHolder holder;
            // A recycled row keeps its holder in the view tag, so findViewById runs only once per
            // inflated row.
            if (convertView == null) {
                holder = new AreaViewHolder();
                convertView = inflater.inflate(R.layout.xw_list_popup_layout_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.xw_list_popup_layout_item_name);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.xw_list_popup_layout_item_select);
                convertView.setTag(holder);
            } else {
                holder = (AreaViewHolder) convertView.getTag();
            }

            if (areas != null && areas.size() > 0) {
                XW_area area = areas.get(position);
                holder.nameText.setText(area.getName());
                // Visibility is set in both branches because a recycled row may still show the
                // check from the position it held before.
                if (selectedIndex == position) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.checkIcon.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        private class AreaViewHolder {
            private TextView nameText;
            private ImageView checkIcon;
        }
    }

    /**
     * Runs for row picks, for taps on the transparent view and for toggle. After the window closes
     * it passes the same anchorIndex to onDismiss.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onDismiss(anchorIndex);
        }
    }

    /**
     * When hidden, shows the window one pixel below the anchor's left edge. When shown, it closes
     * it through dismiss, so onDismiss still fires.
     */
    public void toggle(View anchor) {
        if (!this.isShowing()) {
            final int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            showAsDropDown(anchor, 0, 1);
        } else {
            this.dismiss();
        }
    }
}
