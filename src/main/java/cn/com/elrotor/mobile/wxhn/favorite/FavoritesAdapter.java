/*
 * Binds each Favorite to one reusable row that holds four alternative layouts: big image, plain
 * text, thumbnail and a three-image atlas. It shows one of them, chosen from IsBigPic, IsAtlas and
 * IsPic. Images load through Glide with placeholder and error drawables. The list is the caller's
 * own instance, held by reference, so the rows follow its current contents after
 * notifyDataSetChanged. The delete icon only reports the row position to an OnItemDeleteListener,
 * which does the removal.
 */
package cn.com.elrotor.mobile.wxhn.favorite;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.favorite.db.Favorite;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.LogUtils;

import com.bumptech.glide.Glide;

import java.util.List;

public class FavoritesAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; the adapter reads it but never changes it.
     */
    private List<Favorite> favorites;

    private Context context;
    private LayoutInflater inflater;
    private OnItemDeleteListener deleteListener;

    // 图集宽
    private int itemWidth;
    // 图集高
    private int itemHeight;
    // 屏幕宽
    private int screenWidth = 0;

    /**
     * context must be an Activity, since it is cast to read the screen width. The width splits the
     * screen, less 32dp, by three, and the height keeps a 90:66 ratio. Example: a 1080 px screen
     * with 96 px for 32dp gives (1080 - 96) / 3 = 328, then 328 / 90 * 66 = 240.5, truncated to
     * 240.
     */
    public FavoritesAdapter(Context context, List<Favorite> favorites, OnItemDeleteListener deleteListener) {
        this.context = context;
        this.favorites = favorites;
        this.deleteListener = deleteListener;
        inflater = LayoutInflater.from(context);
        screenWidth = CommonUtils.getScreenWidth((Activity) context);
        itemWidth = (screenWidth - CommonUtils.dpToPx(context, 32.0F)) / 3;
        itemHeight = (int) (((double) itemWidth / (double) 90) * 66);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as 0 rows.
        return (favorites == null || favorites.size() <= 0) ? 0 : favorites.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise position must be within range.
        return (favorites == null || favorites.size() <= 0) ? null : favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, and FavoritesActivity's click handler uses it as the
        // index into favorites.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once, when a row is inflated, and cached in the ViewHolder tag;
        // recycled rows reuse them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.fav_news_list_item, null);
            holder.delButton = (ImageView) convertView.findViewById(R.id.fav_del);
            holder.delButton.setVisibility(View.VISIBLE);
            holder.plainTextLayout = (LinearLayout) convertView.findViewById(R.id.plaintext_layout);
            holder.ztLabel = (TextView) convertView.findViewById(R.id.tv_zt);
            holder.plainTextTitle = (TextView) convertView.findViewById(R.id.plaintext_item_title);
            holder.plainTextTime = (TextView) convertView.findViewById(R.id.plaintext_item_time);

            holder.thumbLayout = (LinearLayout) convertView.findViewById(R.id.thumb_layout);
            holder.thumbImage = (ImageView) convertView.findViewById(R.id.thumb_item_thumb);
            holder.thumbTitle = (TextView) convertView.findViewById(R.id.thumb_item_title);
            holder.thumbTime = (TextView) convertView.findViewById(R.id.thumb_item_time);

            holder.atlasLayout = (LinearLayout) convertView.findViewById(R.id.atlas_layout);
            holder.atlasTitle = (TextView) convertView.findViewById(R.id.atlas_item_title);
            holder.atlasTime = (TextView) convertView.findViewById(R.id.atlas_item_time);
            holder.atlasImage1 = (ImageView) convertView.findViewById(R.id.atlas_item_img1);
            holder.atlasImage2 = (ImageView) convertView.findViewById(R.id.atlas_item_img2);
            holder.atlasImage3 = (ImageView) convertView.findViewById(R.id.atlas_item_img3);
            // Atlas image sizes are set only here, at inflation, because every row uses the same
            // computed size and recycled rows keep it.
            ViewGroup.LayoutParams params = holder.atlasImage1.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            holder.atlasImage1.setLayoutParams(params);
            params = holder.atlasImage2.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            holder.atlasImage2.setLayoutParams(params);
            params = holder.atlasImage3.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            holder.atlasImage3.setLayoutParams(params);
            holder.bigImageLayout = (LinearLayout) convertView.findViewById(R.id.big_image_layout);
            holder.bigImageTitle = (TextView) convertView.findViewById(R.id.list_item_atlas_title);
            holder.bigImage = (ImageView) convertView.findViewById(R.id.list_item_atlas_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final View delButton = holder.delButton;
        // Set on every bind, not only at inflation, because the listener captures position; a
        // recycled row would otherwise report the position it was first built for.
        holder.delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.logInfoMessage("删除收藏点击事件 ,position= " + position);
                if (deleteListener != null) {
                    deleteListener.onItemDelete(delButton, position);
                }
            }
        });

        if (favorites != null && favorites.size() > 0) {
            Favorite favorite = favorites.get(position);

            int isAtlas = favorite.IsAtlas;
            int isThumb = favorite.IsPic;
            String channelName = favorite.ClassCn;
            // The channel name becomes a bracketed prefix, and null or empty gives none. Example:
            // ClassCn "Sports" with title "Final" gives "[Sports]Final".
            if (channelName != null && !"".equals(channelName)) {
                channelName = "[" + channelName + "]";
            } else {
                channelName = "";
            }
            String titleText = channelName + favorite.title;

            // 大图样式
            if(favorite.IsBigPic == 1) {
                // IsBigPic == 1 takes precedence over IsAtlas, so an item flagged both ways still
                // shows the big image layout.
                holder.plainTextLayout.setVisibility(View.GONE);
                holder.thumbLayout.setVisibility(View.GONE);
                holder.atlasLayout.setVisibility(View.GONE);
                holder.bigImageLayout.setVisibility(View.VISIBLE);
                holder.bigImageTitle.setText(titleText);

                Glide.with(context)
                        .load(favorite.BigPic)
                        .centerCrop()
                        .crossFade()
                        .placeholder(R.mipmap.default_pic_bigimg)
                        .error(R.mipmap.default_pic_bigimg)
                        .into(holder.bigImage);
            }else if (isAtlas == 0
                    || isAtlas == 6
                    || isAtlas == 9
                    || isAtlas == 10
                    || isAtlas == 2
                    || isAtlas == 99
                    || isAtlas == 13) {
                // These IsAtlas values share the plain and thumbnail styles, picked by IsPic: 0
                // for plain text, 1 for thumbnail. Any other IsPic, or an IsAtlas value outside
                // these and 1, sets no layout or text, so a recycled row keeps what it showed
                // before.
                if (isThumb == 0) {
                    holder.plainTextLayout.setVisibility(View.VISIBLE);
                    holder.thumbLayout.setVisibility(View.GONE);
                    holder.atlasLayout.setVisibility(View.GONE);
                    holder.bigImageLayout.setVisibility(View.GONE);
                    holder.plainTextTitle.setText(titleText);
                    holder.plainTextTime.setText(favorite.PublishTime);
                } else if (isThumb == 1) {
                    holder.plainTextLayout.setVisibility(View.GONE);
                    holder.thumbLayout.setVisibility(View.VISIBLE);
                    holder.atlasLayout.setVisibility(View.GONE);
                    holder.bigImageLayout.setVisibility(View.GONE);
                    holder.thumbTitle.setText(titleText);
                    holder.thumbTime.setText(favorite.PublishTime);
                  Glide.with(context)
                          .load(favorite.pic)
                          .placeholder(R.mipmap.default_pic)
                          .error(R.mipmap.default_pic)
                          .centerCrop()
                          .crossFade()
                          .into(holder.thumbImage);
                }
            } else if (isAtlas == 1) {
                // 隐藏纯文字 缩略图 大图，显示图集
                holder.plainTextLayout.setVisibility(View.GONE);
                holder.thumbLayout.setVisibility(View.GONE);
                holder.atlasLayout.setVisibility(View.VISIBLE);
                holder.bigImageLayout.setVisibility(View.GONE);
                holder.atlasTitle.setText(titleText);
                holder.atlasTime.setText(favorite.PublishTime);

                // The three atlas images load independently, each showing default_pic while
                // loading or on error.
                Glide.with(context)
                        .load(favorite.ImageUrl1)
                        .placeholder(R.mipmap.default_pic)
                        .error(R.mipmap.default_pic)
                        .centerCrop()
                        .crossFade()
                        .into(holder.atlasImage1);

                Glide.with(context)
                        .load(favorite.ImageUrl2)
                        .placeholder(R.mipmap.default_pic)
                        .error(R.mipmap.default_pic)
                        .centerCrop()
                        .crossFade()
                        .into(holder.atlasImage2);

                Glide.with(context)
                        .load(favorite.ImageUrl3)
                        .placeholder(R.mipmap.default_pic)
                        .error(R.mipmap.default_pic)
                        .centerCrop()
                        .crossFade()
                        .into(holder.atlasImage3);
            }

            // 专题显示专题标签
            if (isAtlas == 2) {
                // Depends only on IsAtlas == 2, so big image rows with that value also get the
                // label. It is set both ways on every bind so that recycled rows do not keep it.
                holder.ztLabel.setVisibility(View.VISIBLE);
            } else {
                holder.ztLabel.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * position is the adapter position at bind time; FavoritesActivity indexes its favorites list
     * with it.
     */
    public interface OnItemDeleteListener {

        void onItemDelete(View view, int position);

    }

    /**
     * Caches the views of one inflated row, stored as its tag so getView can rebind a recycled row
     * without calling findViewById.
     */
    private class ViewHolder {

        //纯文字布局
        private LinearLayout plainTextLayout;

        //纯文字标题
        private TextView plainTextTitle;

        //纯文字时间
        private TextView plainTextTime;

        //删除图标
        private ImageView delButton;

        // 大图布局
        private LinearLayout bigImageLayout;

        // 大图标题
        private TextView bigImageTitle;

        // 大图
        private ImageView bigImage;

        //缩略图布局
        private LinearLayout thumbLayout;

        //缩略图布局标题
        private TextView thumbTitle;

        //缩略图布局时间
        private TextView thumbTime;

        //专题
        private TextView ztLabel;

        //缩略图
        private ImageView thumbImage;

        //图集布局
        private LinearLayout atlasLayout;

        //图集标题
        private TextView atlasTitle;

        //图集图集大图1
        private ImageView atlasImage1;

        //图集大图2
        private ImageView atlasImage2;

        //图集图集大图3
        private ImageView atlasImage3;

        //图集时间
        private TextView atlasTime;

        private TextView sourceText;

        private TextView commentCountText;

        private TextView summaryText;

        private TextView scoreText;

        private TextView tagText;

        private TextView authorText;

        private TextView subtitleText;

        private TextView dateText;

        private TextView readCountText;

        private TextView locationText;

        private TextView durationText;

        private ImageView iconImage;

        private ImageView coverImage;

        private ImageView avatarImage;

        private RatingBar ratingBar;

    }

}
