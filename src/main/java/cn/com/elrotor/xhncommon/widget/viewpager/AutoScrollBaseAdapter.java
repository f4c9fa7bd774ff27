/*
 * Pager adapter that makes one center-cropped ImageView per data item and leaves loading and click
 * handling to subclasses. instantiateItem() creates the view, wires its click, lets
 * customImageView() fill it and adds it to the container; destroyItem() removes it. The view
 * itself serves as the page key, which isViewFromObject() matches by identity.
 */
package cn.com.elrotor.xhncommon.widget.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 焦点图ViewPager的适配器：每页一张图片，图片的加载与点击由子类实现
 */
public abstract class AutoScrollBaseAdapter<T> extends PagerAdapter {

    protected Context context;
    protected List<T> dataSource;

    public AutoScrollBaseAdapter(Context context, List<T> dataSource) {
        this.context = context;
        this.dataSource = dataSource;
    }

    @Override
    public int getCount() {
        // A null list means no pages.
        return dataSource != null ? dataSource.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured per page, so a click reports the page it was built for.
                // dataSource is read when the click happens.
                onImageClick(dataSource, position, imageView);
            }
        });
        // The same ImageView is passed as both view and imageView.
        customImageView(position, imageView, imageView, dataSource.get(position));
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 加载第position页的图片
     */
    protected abstract void customImageView(int position, View view, ImageView imageView, T item);

    /**
     * 点击第position页的图片
     */
    protected abstract void onImageClick(List<T> dataSource, int position, ImageView imageView);
}
