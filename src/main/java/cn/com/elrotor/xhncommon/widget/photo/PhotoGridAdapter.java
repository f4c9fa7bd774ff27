/*
 * Adapter for a grid of picked photos backed by a list of file paths, where an empty or null path
 * marks the add-photo cell. getView() reuses recycled cells and switches each one between the
 * photo and the add cell. setData() swaps in a new list and refreshes the grid. The list is kept
 * by reference, so outside changes show after notifyDataSetChanged().
 */
package cn.com.elrotor.xhncommon.widget.photo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.elrotor.xhncommon.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * 已选图片的网格：每项为图片文件路径，空路径为“添加图片”格
 */
public class PhotoGridAdapter extends BaseAdapter {

    private Context context;
    private List<String> paths;

    public PhotoGridAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    public void setData(List<String> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid.
        return paths != null ? paths.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.common_photo_grid_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.photo_item_image);
        View addView = convertView.findViewById(R.id.photo_item_add);
        String path = paths.get(position);
        if (TextUtils.isEmpty(path)) {
            // Clearing cancels any load still bound to a recycled cell, so an earlier photo cannot
            // land in the add cell later.
            Glide.clear(image);
            image.setVisibility(View.GONE);
            addView.setVisibility(View.VISIBLE);
        } else {
            addView.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            // Loads the local file as a center-cropped image sized to the cell's ImageView.
            Glide.with(context).load(new File(path)).centerCrop().into(image);
        }
        return convertView;
    }
}
