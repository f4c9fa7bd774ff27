/*
 * Supplies the rows of a share board. Each position maps to a label, to an icon from a fixed
 * drawable list, and, through the public shareMedias array, to a share platform; the last entry
 * (copy link) has no platform. Rows are inflated once and their views cached in a ViewHolder
 * stored as the view tag. Reused rows are only rebound with a new icon and label.
 */
package com.torletor.sdk.share;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareBoardAdapter extends BaseAdapter {

    // 分享的标签
    public static String[] shareLabels = {"新浪微博", "微信", "朋友圈", "腾讯QQ", "QQ空间", "短信", "复制链接"};

    // 与标签一一对应的分享平台，最后一项（复制链接）没有平台
    public static final SHARE_MEDIA[] shareMedias = new SHARE_MEDIA[]{
            SHARE_MEDIA.SINA,
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE,
            SHARE_MEDIA.SMS,
            null,
    };

    private Context context;
    /**
     * Zero in both size fields keeps the icon size and text size from the row layout, as the check
     * in getView shows.
     */
    private int iconSize = 0;
    private int textSize = 0;

    // 分享图标的图片ID
    private int[] iconResIds = new int[]{
            R.drawable.logo_sinaweibo,
            R.drawable.logo_wechat,
            R.drawable.logo_wechatmoments,
            R.drawable.logo_qq,
            R.drawable.logo_qzone,
            R.drawable.logo_message,
            R.drawable.logo_copylink,
    };

    /**
     * Default label set; both constructors replace it with the caller's array, so passing null
     * makes getCount throw.
     */
    private String[] labels = shareLabels;

    private LayoutInflater inflater;

    public ShareBoardAdapter(Context context, String[] labels) {
        this.context = context;
        this.labels = labels;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * iconWidthHeight sets both icon width and height, and labelTextSize sets the label text size,
     * both in pixels; neither takes effect unless both are positive.
     */
    public ShareBoardAdapter(Context context, String[] labels, int iconWidthHeight, int labelTextSize) {
        this.context = context;
        this.labels = labels;
        this.inflater = LayoutInflater.from(this.context);
        this.iconSize = iconWidthHeight;
        this.textSize = labelTextSize;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        // The item id equals the position, so position 3 gives id 3 and label labels[3].
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holer;
        if (convertView == null) {
            holer = new ViewHolder();
            convertView = inflater.inflate(R.layout.share_item, null);

            holer.icon = (ImageView) (convertView.findViewById(R.id.share_img));
            holer.name = (TextView) convertView.findViewById(R.id.share_name);

            // Sizes are applied only when a row is first inflated, because reused rows keep them.
            // The cast requires the icon's parent in the row layout to be a LinearLayout.
            if (iconSize > 0 && textSize > 0) {
                // 设置icon的宽高
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holer.icon.getLayoutParams();
                params.width = iconSize;
                params.height = iconSize;
                holer.icon.setLayoutParams(params);
                // 设置text大小
                holer.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            convertView.setTag(holer);
        } else {
            holer = (ViewHolder) convertView.getTag();
        }

        // Icons are picked by position from the fixed seven-entry array, so labels must follow the
        // same order and have at most seven entries, or this index throws. For example, position 6
        // gives the copy-link icon.
        holer.icon.setBackgroundResource(iconResIds[position]);
        holer.name.setText(labels[position]);

        return convertView;
    }

    private class ViewHolder {
        private ImageView icon;
        private TextView name;
    }

}
