/*
 * Binds a list of News_list records to list rows, choosing one of seven layouts (text, thumb, sub,
 * atlas, ad, big image, video) by comparing each record's getItemType() with ItemType ordinals.
 * getView inflates a layout only when no recycled view is given, caches its child views in a
 * matching holder stored as the view's tag, and then fills text, visibility and Glide image loads
 * from the record. updateHits works on the same items list and holder tags: it bumps a numeric
 * hits string in the model and rewrites the time text of a row view the caller passes in. Ad rows
 * get a delete-icon click listener that reports the row position to the ItemActionListener given
 * at construction.
 */
package cn.com.elrotor.mobile.wxhn.news.list;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.news.common.ItemType;
import cn.com.elrotor.mobile.wxhn.news.db.News_list;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.LogUtils;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Rows are typed by ItemType ordinals, so the order of ItemType constants must match the values
 * News_list.getItemType() returns.
 */
public class NewsListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read directly by getCount, getItem, getItemViewType, getView and updateHits, so whoever
     * changes this list must keep positions consistent with the rows the list view is showing.
     */
    public List<News_list> items;
    /**
     * Receives ad delete clicks through ItemClickListener and may be null, in which case clicks
     * are ignored.
     */
    private ItemActionListener listener;
    private int screenWidth = 0;
    private int screenHeight = 0;
    public RelativeLayout rootLayout;

    /**
     * The raw List parameter is assigned to a List<News_list> field unchecked, so a list holding
     * other element types fails later with a ClassCastException inside getView or updateHits.
     */
    public NewsListAdapter(Context context, List items, ItemActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        inflater = LayoutInflater.from(this.context);
        // Casts the context to Activity, so constructing with an application or service context
        // throws ClassCastException here.
        screenWidth = CommonUtils.getScreenWidth((Activity) this.context);
        screenHeight = CommonUtils.getScreenHeight((Activity) this.context);
    }

    /**
     * 更新阅读量等信息
     */
    public void updateHits(int position, String hits, View item) {
        // Text that isNumeric rejects leaves both the model and the view unchanged.
        if (!CommonUtils.isNumeric(hits)) return;
        // Checked before the model is touched, so a null row view leaves news.hits unchanged as
        // well.
        if (item == null) return;
        // Parses the string that isNumeric accepted; for example, "41" becomes 41 and then "42"
        // below, which is stored back into both the model and the view.
        long count = Long.valueOf(hits);
        hits = String.valueOf(++count);
        // position must be a valid index into items; an out-of-range value throws
        // IndexOutOfBoundsException after the parse above.
        News_list news = items.get(position);
        news.hits = hits;
        int type = getItemViewType(position);
        // Only these six types have a time view to refresh. The model's hits is already updated
        // for every type, including ad rows.
        if (type == ItemType.TYPE_TEXT.ordinal()) {
            // The cast assumes the passed view was built by getView for this same position's type;
            // a view from a row of another type would throw ClassCastException.
            TextHolder holder = (TextHolder) item.getTag();
            if (holder != null) {
                holder.time.setText(hits);
            }
        } else if (type == ItemType.TYPE_THUMB.ordinal()) {
            ThumbHolder holder = (ThumbHolder) item.getTag();
            if (holder != null) {
                holder.time.setText(hits);
            }
        } else if (type == ItemType.TYPE_SUB.ordinal()) {
            SubHolder holder = (SubHolder) item.getTag();
            if (holder != null) {
                holder.time.setText(hits);
            }
        } else if (type == ItemType.TYPE_ATLAS.ordinal()) {
            AtlasHolder holder = (AtlasHolder) item.getTag();
            if (holder != null) {
                holder.time.setText(hits);
            }
        } else if (type == ItemType.TYPE_BIGIMG.ordinal()) {
            BigImgHolder holder = (BigImgHolder) item.getTag();
            if (holder != null) {
                holder.time.setText(hits);
            }
        } else if (type == ItemType.TYPE_VIDEO.ordinal()) {
            VideoHolder holder = (VideoHolder) item.getTag();
            if (holder != null) {
                holder.time.setText(hits);
            }
        }
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 rows, so getView is never asked for a row in that case.
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for a null or empty list; any other out-of-range position throws from
        // List.get.
        return (items != null && items.size() > 0) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever rows are inserted or removed before a
        // given item.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires getItemViewType to return values from 0 up to this count minus one, so
        // every getItemType() result must be a valid ItemType ordinal.
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // With no items this falls back to BaseAdapter's default type, which is 0.
        return (items != null && items.size() > 0) ? items.get(position).getItemType() : super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null when the list is null or empty, and is then returned as is.
        View item = null;
        if (items != null && items.size() > 0) {
            // Decides both which layout is inflated and which holder the tag is cast to, so a
            // record whose type changes between binds would reach a view built for another holder.
            int type = getItemViewType(position);

            TextHolder textHolder = null;
            ThumbHolder thumbHolder = null;
            SubHolder subHolder = null; //左右显示模式
            AtlasHolder atlasHolder = null;
            AdHolder adHolder = null;//广告条
            BigImgHolder bigImgHolder = null;
            VideoHolder videoHolder = null;
            News_list news = items.get(position);
            // No recycled view: inflate the layout for this type and look up its child views once,
            // so later binds of the same view skip findViewById.
            if (convertView == null) {
                if (type == ItemType.TYPE_TEXT.ordinal()) {
                    textHolder = new TextHolder();
                    item = inflater.inflate(R.layout.list_item_text, null);
                    textHolder.title = (TextView) item.findViewById(R.id.list_item_text_title);
                    textHolder.tag = (TextView) item.findViewById(R.id.list_item_text_tag);
                    textHolder.className = (TextView) item.findViewById(R.id.atlas_item_class_name);
                    textHolder.readIcon = (ImageView) item.findViewById(R.id.list_item_read_iv);
                    textHolder.time = (TextView) item.findViewById(R.id.list_item_text_time);
                    // Storing the holder as the tag is what lets the recycled-view branch below
                    // recover these references.
                    item.setTag(textHolder);
                } else if (type == ItemType.TYPE_THUMB.ordinal()) {
                    thumbHolder = new ThumbHolder();
                    item = inflater.inflate(R.layout.list_item_thumb, null);
                    thumbHolder.image = (ImageView) item.findViewById(R.id.list_item_thumb_img);
                    thumbHolder.title = (TextView) item.findViewById(R.id.list_item_thumb_title);
                    thumbHolder.tag = (TextView) item.findViewById(R.id.list_item_thumb_tag);
                    thumbHolder.className = (TextView) item.findViewById(R.id.list_item_thumb_class_name);
                    thumbHolder.readIcon = (ImageView) item.findViewById(R.id.list_item_read_iv);
                    thumbHolder.time = (TextView) item.findViewById(R.id.list_item_thumb_time);
                    thumbHolder.videoIcon = (ImageView) item.findViewById(R.id.list_item_thumb_video);
                    thumbHolder.wppText = (TextView) item.findViewById(R.id.iv_wpp);
                    item.setTag(thumbHolder);
                } else if (type == ItemType.TYPE_SUB.ordinal()) {//左右显示模式
                    subHolder = new SubHolder();
                    // The sub style reuses the thumb layout but stores only six of its views,
                    // leaving the video icon and wpp label as the layout defines them.
                    item = inflater.inflate(R.layout.list_item_thumb, null);
                    subHolder.image = (ImageView) item.findViewById(R.id.list_item_thumb_img);
                    subHolder.title = (TextView) item.findViewById(R.id.list_item_thumb_title);
                    subHolder.tag = (TextView) item.findViewById(R.id.list_item_thumb_tag);
                    subHolder.className = (TextView) item.findViewById(R.id.list_item_thumb_class_name);
                    subHolder.readIcon = (ImageView) item.findViewById(R.id.list_item_read_iv);
                    subHolder.time = (TextView) item.findViewById(R.id.list_item_thumb_time);
                    item.setTag(subHolder);
                } else if (type == ItemType.TYPE_ATLAS.ordinal()) {//图集模式
                    atlasHolder = new AtlasHolder();
                    item = inflater.inflate(R.layout.list_item_atlas, null);
                    atlasHolder.title = (TextView) item.findViewById(R.id.list_item_atlas_title);
                    atlasHolder.image1 = (ImageView) item.findViewById(R.id.list_item_atlas_img1);
                    atlasHolder.image2 = (ImageView) item.findViewById(R.id.list_item_atlas_img2);
                    atlasHolder.image3 = (ImageView) item.findViewById(R.id.list_item_atlas_img3);
                    atlasHolder.className = (TextView) item.findViewById(R.id.atlas_item_class_name);
                    atlasHolder.time = (TextView) item.findViewById(R.id.atlas_item_time);
                    atlasHolder.countText = (TextView) item.findViewById(R.id.atlas_item_tv_count);
                    atlasHolder.readIcon = (ImageView) item.findViewById(R.id.list_item_read_iv);
                    item.setTag(atlasHolder);
                } else if (type == ItemType.TYPE_AD.ordinal()) {
                    adHolder = new AdHolder();
                    item = inflater.inflate(R.layout.list_item_ad, null);
                    adHolder.background = (ImageView) item.findViewById(R.id.list_item_ad_bg);
                    adHolder.deleteIcon = (ImageView) item.findViewById(R.id.list_item_ad_del);
                    // The ad layout's title and tag are found by ids also used in the atlas and
                    // thumb layouts; lookup is limited to this inflated view, so the ids resolve
                    // to the ad layout's own children.
                    adHolder.title = (TextView) item.findViewById(R.id.list_item_atlas_title);
                    adHolder.tag = (TextView) item.findViewById(R.id.list_item_thumb_tag);
                    item.setTag(adHolder);
                } else if (type == ItemType.TYPE_BIGIMG.ordinal()) {
                    bigImgHolder = new BigImgHolder();
                    item = inflater.inflate(R.layout.list_item_bigimg, null);
                    bigImgHolder.image = (ImageView) item.findViewById(R.id.list_item_atlas_image);
                    bigImgHolder.title = (TextView) item.findViewById(R.id.list_item_atlas_title);
                    bigImgHolder.className = (TextView) item.findViewById(R.id.atlas_item_class_name);
                    bigImgHolder.readIcon = (ImageView) item.findViewById(R.id.list_item_read_iv);
                    bigImgHolder.time = (TextView) item.findViewById(R.id.atlas_item_time);
                    item.setTag(bigImgHolder);
                } else if (type == ItemType.TYPE_VIDEO.ordinal()) {
                    videoHolder = new VideoHolder();
                    item = inflater.inflate(R.layout.list_item_video, null);
                    videoHolder.container = (RelativeLayout) item.findViewById(R.id.videocontainer_layout);
                    videoHolder.title = (TextView) item.findViewById(R.id.list_item_title);
                    videoHolder.playButton = (ImageView) item.findViewById(R.id.list_item_play_btn);
                    videoHolder.videoImage = (ImageView) item.findViewById(R.id.video_image);
                    videoHolder.className = (TextView) item.findViewById(R.id.atlas_item_class_name);
                    videoHolder.readIcon = (ImageView) item.findViewById(R.id.list_item_read_iv);
                    videoHolder.time = (TextView) item.findViewById(R.id.atlas_item_time);
                    item.setTag(videoHolder);
                }
            } else {
                // The list view hands back only views built for the same view type, which is what
                // makes each cast of the tag below match the holder created above.
                item = convertView;
                if (type == ItemType.TYPE_TEXT.ordinal()) {
                    textHolder = (TextHolder) item.getTag();
                } else if (type == ItemType.TYPE_THUMB.ordinal()) {
                    thumbHolder = (ThumbHolder) item.getTag();
                } else if (type == ItemType.TYPE_SUB.ordinal()) {//左右显示模式
                    subHolder = (SubHolder) item.getTag();
                } else if (type == ItemType.TYPE_ATLAS.ordinal()) {//图集模式
                    atlasHolder = (AtlasHolder) item.getTag();
                } else if (type == ItemType.TYPE_AD.ordinal()) {
                    adHolder = (AdHolder) item.getTag();
                } else if (type == ItemType.TYPE_BIGIMG.ordinal()) {
                    bigImgHolder = (BigImgHolder) item.getTag();
                } else if (type == ItemType.TYPE_VIDEO.ordinal()) {
                    videoHolder = (VideoHolder) item.getTag();
                }
            }
            LogUtils.logInfoMessage("标题：" + news.Title + "\n标签：" + news.biaoqian + "\nItem视图样式:" + type + "\nisAtlas:" + news.IsAtlas);
            // An item with isShow false is returned without binding. An ad row's delete icon sets
            // it, and the ad row is then hidden.
            if (adHolder != null) {
                // The listener is replaced on each bind because a recycled ad view may previously
                // have shown another position; it reports checked as false.
                adHolder.deleteIcon.setOnClickListener(new ItemClickListener(position, false));
                // Visibility is set in both directions so that a recycled ad view hidden for one
                // record is shown again for the next.
                item.setVisibility(news.isShow ? View.VISIBLE : View.GONE);
            }
            if (type == ItemType.TYPE_TEXT.ordinal() && news.isShow) {
                textHolder.title.setText(news.Title);
                textHolder.className.setText(news.ClassName);
                // Both branches set the tag's visibility because a recycled view keeps whatever
                // state the previous record left.
                if (!TextUtils.isEmpty(news.biaoqian)) {
                    textHolder.tag.setVisibility(View.VISIBLE);
                    textHolder.tag.setText(news.biaoqian);
                } else {
                    textHolder.tag.setVisibility(View.GONE);
                }
                // The time view displays the hits count; an empty or null hits string hides both
                // the count and the read icon.
                if (TextUtils.isEmpty(news.hits)) {
                    textHolder.readIcon.setVisibility(View.GONE);
                    textHolder.time.setVisibility(View.GONE);
                } else {
                    textHolder.readIcon.setVisibility(View.VISIBLE);
                    // Without an icon URL no load is started, so the read icon keeps the image the
                    // layout or an earlier bind gave it.
                    if (!TextUtils.isEmpty(news.icon)) {
                        // Glide shows the read icon while loading and also when the load fails, so
                        // a bad icon URL still leaves a visible icon.
                        Glide.with(context).load(news.icon).centerCrop().crossFade().placeholder(R.mipmap.icon_item_read).error(R.mipmap.icon_item_read).into(textHolder.readIcon);
                    }

                    textHolder.time.setVisibility(View.VISIBLE);
                    textHolder.time.setText(news.hits);
                }
            } else if (type == ItemType.TYPE_THUMB.ordinal() && news.isShow) {//单张缩略图
                thumbHolder.title.setText(news.Title);
                thumbHolder.className.setText(news.ClassName);
                // The thumb style always hides the video marker, whatever the record holds.
                thumbHolder.videoIcon.setVisibility(View.GONE);//隐藏视频标识

                if (!TextUtils.isEmpty(news.biaoqian)) {
                    thumbHolder.tag.setVisibility(View.VISIBLE);
                    thumbHolder.tag.setText(news.biaoqian);
                } else {
                    thumbHolder.tag.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(news.hits)) {
                    thumbHolder.readIcon.setVisibility(View.GONE);
                    thumbHolder.time.setVisibility(View.GONE);
                } else {
                    thumbHolder.readIcon.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(news.icon)) {
                        Glide.with(context).load(news.icon).centerCrop().crossFade().placeholder(R.mipmap.icon_item_read).error(R.mipmap.icon_item_read).into(thumbHolder.readIcon);
                    }

                    thumbHolder.time.setVisibility(View.VISIBLE);
                    thumbHolder.time.setText(news.hits);
                }

                // Only the exact value 1 shows the wpp label; 0 or any other value hides it.
                if (news.iswpp == 1) {
                    thumbHolder.wppText.setVisibility(View.VISIBLE);
                } else {
                    thumbHolder.wppText.setVisibility(View.GONE);
                }

                // The thumbnail load always runs, so a recycled view's old image is replaced by
                // the default picture while loading or on failure.
                Glide.with(context).load(news.SmallPicUrl).centerCrop().crossFade().placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(thumbHolder.image);
            } else if (type == ItemType.TYPE_SUB.ordinal() && news.isShow) {//左右分布的样式
                // Binds the same fields as the thumb style except the video marker and wpp label,
                // which this branch never touches.
                subHolder.title.setText(news.Title);
                subHolder.className.setText(news.ClassName);
                if (!TextUtils.isEmpty(news.biaoqian)) {
                    subHolder.tag.setVisibility(View.VISIBLE);
                    subHolder.tag.setText(news.biaoqian);
                } else {
                    subHolder.tag.setVisibility(View.GONE);
                }


                if (TextUtils.isEmpty(news.hits)) {
                    subHolder.readIcon.setVisibility(View.GONE);
                    subHolder.time.setVisibility(View.GONE);
                } else {
                    subHolder.readIcon.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(news.icon)) {
                        Glide.with(context).load(news.icon).centerCrop().crossFade().placeholder(R.mipmap.icon_item_read).error(R.mipmap.icon_item_read).into(subHolder.readIcon);
                    }

                    subHolder.time.setVisibility(View.VISIBLE);
                    subHolder.time.setText(news.hits);
                }

                Glide.with(context).load(news.SmallPicUrl).centerCrop().crossFade().placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(subHolder.image);
            } else if (type == ItemType.TYPE_ATLAS.ordinal() && news.isShow) {//三张图片
                atlasHolder.title.setText(news.Title);
                atlasHolder.className.setText(news.ClassName);
                // The atlas style has no tag view, so news.biaoqian is not shown for these rows.
                if (TextUtils.isEmpty(news.hits)) {
                    atlasHolder.readIcon.setVisibility(View.GONE);
                    atlasHolder.time.setVisibility(View.GONE);
                } else {
                    atlasHolder.readIcon.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(news.icon)) {
                        Glide.with(context).load(news.icon).centerCrop().crossFade().placeholder(R.mipmap.icon_item_read).error(R.mipmap.icon_item_read).into(atlasHolder.readIcon);
                    }

                    atlasHolder.time.setVisibility(View.VISIBLE);
                    atlasHolder.time.setText(news.hits);
                }

                // Each of the three URLs loads into its own image with the same default picture on
                // load or failure.
                Glide.with(context).load(news.ImageUrl1).centerCrop().crossFade().placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(atlasHolder.image1);
                Glide.with(context).load(news.ImageUrl2).centerCrop().crossFade().placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(atlasHolder.image2);
                Glide.with(context).load(news.ImageUrl3).centerCrop().crossFade().placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(atlasHolder.image3);

                // A positive count shows a label such as "12张" for tnum 12; zero or a negative
                // value hides the label.
                int num = news.tnum;
                if (num > 0) {
                    atlasHolder.countText.setVisibility(View.VISIBLE);
                    atlasHolder.countText.setText(num + "张");
                } else {
                    atlasHolder.countText.setVisibility(View.GONE);
                }
            } else if (type == ItemType.TYPE_AD.ordinal() && news.isShow) {//广告显示
                // The ad background uses the small picture URL but the large-image default while
                // loading or on failure.
                Glide.with(context).load(news.SmallPicUrl).centerCrop().crossFade().placeholder(R.mipmap.default_pic_bigimg).error(R.mipmap.default_pic_bigimg).into(adHolder.background);

                // Ad rows show title and tag only, with no class name or hits count.
                adHolder.title.setText(news.Title);
                if (!TextUtils.isEmpty(news.biaoqian)) {
                    adHolder.tag.setVisibility(View.VISIBLE);
                    adHolder.tag.setText(news.biaoqian);
                } else {
                    adHolder.tag.setVisibility(View.GONE);
                }
            } else if (type == ItemType.TYPE_BIGIMG.ordinal() && news.isShow) {//大图样式
                bigImgHolder.title.setText(news.Title);
                // Big-image rows have no tag view, so biaoqian is not shown here.
                bigImgHolder.className.setText(news.ClassName);
                if (TextUtils.isEmpty(news.hits)) {
                    bigImgHolder.readIcon.setVisibility(View.GONE);
                    bigImgHolder.time.setVisibility(View.GONE);
                } else {
                    bigImgHolder.readIcon.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(news.icon)) {
                        Glide.with(context).load(news.icon).centerCrop().crossFade().placeholder(R.mipmap.icon_item_read).error(R.mipmap.icon_item_read).into(bigImgHolder.readIcon);
                    }

                    bigImgHolder.time.setVisibility(View.VISIBLE);
                    bigImgHolder.time.setText(news.hits);
                }
                // Only the big-image style reads news.BigPic; the other styles load SmallPicUrl or
                // the three atlas URLs.
                Glide.with(context).load(news.BigPic).centerCrop().crossFade().placeholder(R.mipmap.default_pic_bigimg).error(R.mipmap.default_pic_bigimg).into(bigImgHolder.image);

            } else if (type == ItemType.TYPE_VIDEO.ordinal() && news.isShow) {//视频样式
                // The container and play button found at inflate time are not touched during
                // binding; only title, class name, hits and the preview image are set.
                videoHolder.title.setText(news.Title);
                videoHolder.className.setText(news.ClassName);
                if (TextUtils.isEmpty(news.hits)) {
                    videoHolder.readIcon.setVisibility(View.GONE);
                    videoHolder.time.setVisibility(View.GONE);
                } else {
                    videoHolder.readIcon.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(news.icon)) {
                        Glide.with(context).load(news.icon).centerCrop().crossFade().placeholder(R.mipmap.icon_item_read).error(R.mipmap.icon_item_read).into(videoHolder.readIcon);
                    }

                    videoHolder.time.setVisibility(View.VISIBLE);
                    videoHolder.time.setText(news.hits);
                }
                // The video preview is loaded from SmallPicUrl with the large-image default.
                Glide.with(context).load(news.SmallPicUrl).centerCrop().crossFade().placeholder(R.mipmap.default_pic_bigimg).error(R.mipmap.default_pic_bigimg).into(videoHolder.videoImage);
            }
        }
        // The returned view is either the newly inflated one or the recycled convertView; for a
        // record with isShow false it is returned with its old content, or hidden if it is an ad
        // row.
        return item;
    }

    /**
     * Holds the text layout's child views; its fields are private but still reachable from the
     * enclosing adapter because it is an inner class.
     */
    public class TextHolder {
        public ImageView readIcon;
        private TextView title;
        private TextView tag;
        private TextView className;
        private TextView time;
    }

    /**
     * The only holder with the video marker and wpp label, both bound by the thumb branch of
     * getView.
     */
    public class ThumbHolder {
        public ImageView image;
        public ImageView videoIcon;
        public ImageView readIcon;
        private TextView title;
        private TextView tag;
        private TextView className;
        private TextView time;
        private TextView wppText;
    }

    /**
     * Same views as ThumbHolder minus the video marker and wpp label, matching the sub branch's
     * use of the thumb layout.
     */
    public class SubHolder {
        public ImageView image;
        private TextView title;
        private TextView tag;
        private TextView className;
        public ImageView readIcon;
        private TextView time;
    }

    /**
     * Holds three image slots and the count label that getView shows only for a positive tnum.
     */
    public class AtlasHolder {
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        private TextView title;
        private TextView className;//所属栏目名称
        public ImageView readIcon;
        private TextView time;
        private TextView countText;//文字提示当前图集一共多少张
    }

    /**
     * The delete icon is the only view in any holder that gets a click listener in getView.
     */
    public class AdHolder {
        public ImageView background;
        public ImageView deleteIcon;//删除广告按钮
        private TextView title;
        private TextView tag;
    }

    public class BigImgHolder {
        public ImageView image;
        private TextView title;
        private TextView className;
        public ImageView readIcon;
        private TextView time;
    }

    /**
     * Its fields are public, unlike the other holders.
     */
    public class VideoHolder {
        public RelativeLayout container;
        public ImageView videoImage;
        public ImageView playButton;
        public TextView title;
        public TextView className;
        public ImageView readIcon;
        public TextView time;
    }

    /**
     * Captures the row position and flag at bind time, so a click reports the position the view
     * showed when it was last bound.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position = 0;
        private boolean checked = true;

        private ItemClickListener(int position, boolean checked) {
            this.position = position;
            this.checked = checked;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // A null listener makes the click a no-op; otherwise the saved position and flag
                // are passed through unchanged.
                listener.onItemAction(position, checked);
            }
        }
    }

    /**
     * Callers implement this to react to row actions; from this adapter it is called only by ad
     * delete clicks, always with checked set to false.
     */
    public interface ItemActionListener {
        void onItemAction(int position, boolean checked);
    }
}
