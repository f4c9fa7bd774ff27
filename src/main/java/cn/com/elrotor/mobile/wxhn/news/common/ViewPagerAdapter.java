package cn.com.elrotor.mobile.wxhn.news.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.com.elrotor.mobile.wxhn.navigation.NewsNavigator;
import cn.com.elrotor.mobile.wxhn.news.db.News_ad;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.widget.viewpager.AutoScrollBaseAdapter;

import com.bumptech.glide.util.Util;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.List;

/**
 * 焦点图ViewPagerAdapter
 */
public class ViewPagerAdapter extends AutoScrollBaseAdapter<News_ad> {

    private Context context;
    /**
     * Created once from the context and reused for every banner image.
     */
    private RequestManager glideManager;

    public ViewPagerAdapter(Context context, List<News_ad> adModels) {
        super(context, adModels);
        this.context = context;
        glideManager = Glide.with(context);
    }


    /**
     * 图片加载的ImageView实现类
     *
     * @param position
     * @param view
     * @param imageView
     * @param item
     */
    @Override
    protected void customImageView(int position, View view, ImageView imageView, News_ad item) {
        // Nothing is loaded for a null ImageView, or when the Util.isOnMainThread() check fails. Both the
        // placeholder and the error image are the default large picture.
        if (imageView != null && Util.isOnMainThread()) {
            CommonUtils.loadImageResized(glideManager, item.ImgUrl, imageView, R.mipmap.default_pic_bigimg, R.mipmap.default_pic_bigimg);
        }
    }

    @Override
    protected void onImageClick(List<News_ad> dataSource, int position, ImageView imageView) {
        if (context != null) {
            if (dataSource != null && dataSource.size() > 0) {
                // position indexes dataSource directly, so it has to stay inside the list the
                // adapter was given.
                News_ad res = dataSource.get(position);
                //点击跳转
                NewsNavigator.openItem(context, res);
            }
        }
    }

}
