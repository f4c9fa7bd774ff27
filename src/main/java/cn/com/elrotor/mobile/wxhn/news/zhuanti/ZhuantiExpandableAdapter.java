/*
 * Feeds an expandable list with two levels: each Zhuanti_tag is a group header, and the entries of
 * its `list` are that group's children. Group rows show the tag name, plus a "more" view when the
 * tag's count exceeds 5; tapping it opens ZhuantiMoreListActivity for that tag. Child rows use one
 * of five layouts picked by getChildType from the child's own getItemType(). getChildView either
 * inflates that layout and stores a holder of its views in the view's tag, or reads the holder
 * back from a recycled view, then binds text and starts Glide image loads. Image sizes are worked
 * out once in the constructor from the screen width, and setGroups swaps the data and redraws.
 */
package cn.com.elrotor.mobile.wxhn.news.zhuanti;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.news.common.ItemType;
import cn.com.elrotor.mobile.wxhn.news.db.zhuanti.Zhuanti_data;
import cn.com.elrotor.mobile.wxhn.news.db.zhuanti.Zhuanti_tag;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.util.CommonUtils;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Every data method reads the shared `groups` field, so positions given by the list widget are
 * only valid against the list set most recently through the constructor or setGroups.
 */
public class ZhuantiExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Zhuanti_tag> groups;
    private int screenWidth = 0;
    private int atlasImageHeight = 0;
    private int atlasImageWidth = 0;
    private int windowWidth = 0;
    private int adHeight = 0;
    private int contentWidth = 0;
    private AQuery query;

    /**
     * The context is cast to Activity to measure the screen, so passing any other Context throws
     * ClassCastException here.
     */
    public ZhuantiExpandableAdapter(Context context, List<Zhuanti_tag> groups) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.groups = groups;
        query = new AQuery(this.context);

        screenWidth = CommonUtils.getScreenWidth((Activity) this.context);
        int padding = CommonUtils.dpToPx(context, 22.0F);
        // Three atlas images sit side by side and share what is left after the padding; for
        // example, a 1080 px screen with 66 px of padding gives (1080 - 66) / 3 = 338 px each.
        atlasImageWidth = (int) ((screenWidth - padding) / 3.0);
        // Keeps a 90:66 width-to-height ratio; continuing the example, 338 / 90 * 66 = 247.86,
        // truncated to 247 px.
        atlasImageHeight = (int) (atlasImageWidth / 90.0 * 66.0);
        windowWidth = screenWidth;
        contentWidth = screenWidth - CommonUtils.dpToPx(context, 24.0F);
        // adHeight comes from contentWidth, the screen width less 24 dp, and is applied only to
        // the ad background image's height.
        adHeight = CommonUtils.scale640To200(contentWidth);
    }

    /**
     * Stores the given list itself rather than a copy; notifyDataSetChanged makes the widget ask
     * again for counts and rows.
     */
    public void setGroups(List<Zhuanti_tag> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // A null or empty list yields zero groups, so the widget never asks for a group view.
        return (groups != null && groups.size() > 0) ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // When groups exist, the group's child list is read directly, so every Zhuanti_tag here
        // must carry a non-null `list`.
        return (groups != null && groups.size() > 0) ? groups.get(groupPosition).list.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // No null or range check; the widget only asks for positions below getGroupCount.
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and child ids repeat across groups; hasStableIds returning
        // false tells the widget not to rely on them after the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupHolder groupHolder;

        if (convertView == null) {
            groupHolder = new GroupHolder();
            // Passing the parent with false gives the row its layout params from the parent
            // without attaching it; the widget adds it itself.
            convertView = inflater.inflate(R.layout.zhuanti_expandable_parent_item, parent, false);
            groupHolder.indexView = (TextView) convertView.findViewById(R.id.zhuanti_expandable_parent_index);
            groupHolder.totalView = (TextView) convertView.findViewById(R.id.zhuanti_expandable_parent_total);
            groupHolder.cityView = (TextView) convertView.findViewById(R.id.zhuanti_expandable_parent_city);
            groupHolder.moreView = (TextView) convertView.findViewById(R.id.zhuanti_expandable_parent_more);
            groupHolder.lineView = convertView.findViewById(R.id.zhuanti_expandable_parent_line);

            // The index and total views are hidden once at inflation, and nothing below shows them
            // again, so the texts set on them during binding stay invisible.
            groupHolder.indexView.setVisibility(View.GONE);
            groupHolder.totalView.setVisibility(View.GONE);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        // Without groups the recycled or new row is returned unbound.
        if (groups != null && groups.size() > 0) {
            final Zhuanti_tag group = groups.get(groupPosition);
            groupHolder.indexView.setText(String.valueOf(groupPosition + 1));
            groupHolder.totalView.setText("/" + String.valueOf(groups.size()));
            groupHolder.cityView.setText(group.TagName);
            // The "more" link shows only above five items: a count of 6 shows it, a count of 5
            // hides it.
            int count = Integer.valueOf(group.Cnt);
            if (count > 5) {
                groupHolder.moreView.setVisibility(View.VISIBLE);
            } else {
                groupHolder.moreView.setVisibility(View.GONE);
            }

            // A new listener is set on every bind so a recycled row opens the tag for its current
            // position; it looks the tag up in `groups` at click time, not at bind time.
            groupHolder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ZhuantiMoreListActivity.class);
                    intent.putExtra("title", groups.get(groupPosition).TagName);
                    intent.putExtra("id", groups.get(groupPosition).TagID);
                    context.startActivity(intent);
                }
            });

            // The divider line is hidden only above the first group, so lines appear between
            // groups but not at the top.
            if (groupPosition == 0) {
                groupHolder.lineView.setVisibility(View.GONE);
            } else {
                groupHolder.lineView.setVisibility(View.VISIBLE);
            }

        }
        return convertView;
    }

    /**
     * Caches the group row's views so findViewById runs only when a row is first inflated.
     */
    private class GroupHolder {
        private TextView indexView;
        private TextView totalView;
        private TextView cityView;
        private TextView moreView;
        private View lineView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // Stays null when there are no groups, so that case returns null instead of a row.
        View view = null;
        if (groups != null && groups.size() > 0) {
            // The type decides both which layout is inflated and which holder class the tag is
            // cast to; since getChildTypeCount and getChildType are overridden, the widget only
            // offers a recycled view made for the same type.
            int type = getChildType(groupPosition, childPosition);
            final Zhuanti_data child = groups.get(groupPosition).list.get(childPosition);
            int isAtlas = child.IsAtlas;
            int isPic = child.IsPic;
            String title = child.title;
            String tagName = child.tag;
            String classCn = child.ClassCn;
            String hits = child.Hits;
            int tnum = child.tnum;

            TextHolder textHolder = null;
            ThumbHolder thumbHolder = null;
            SubItemHolder subItemHolder = null;
            AtlasHolder atlasHolder = null;
            AdHolder adHolder = null;

            if (convertView == null) {
                if (type == ItemType.TYPE_TEXT.ordinal()) {
                    textHolder = new TextHolder();
                    // Inflating with a null parent means the row's root layout params are not
                    // resolved against the list.
                    convertView = inflater.inflate(R.layout.list_item_text, null);
                    textHolder.titleView = (TextView) convertView.findViewById(R.id.list_item_text_title);
                    textHolder.tagView = (TextView) convertView.findViewById(R.id.list_item_text_tag);
                    textHolder.classView = (TextView) convertView.findViewById(R.id.atlas_item_class_name);
                    textHolder.readIcon = (ImageView) convertView.findViewById(R.id.list_item_read_iv);
                    textHolder.timeView = (TextView) convertView.findViewById(R.id.list_item_text_time);
                    convertView.setTag(textHolder);
                } else if (type == ItemType.TYPE_THUMB.ordinal()) {
                    thumbHolder = new ThumbHolder();
                    convertView = inflater.inflate(R.layout.list_item_thumb, null);
                    thumbHolder.thumbImage = (ImageView) convertView.findViewById(R.id.list_item_thumb_img);
                    thumbHolder.titleView = (TextView) convertView.findViewById(R.id.list_item_thumb_title);
                    thumbHolder.tagView = (TextView) convertView.findViewById(R.id.list_item_thumb_tag);
                    thumbHolder.classView = (TextView) convertView.findViewById(R.id.list_item_thumb_class_name);
                    thumbHolder.readIcon = (ImageView) convertView.findViewById(R.id.list_item_read_iv);
                    thumbHolder.timeView = (TextView) convertView.findViewById(R.id.list_item_thumb_time);
                    thumbHolder.videoIcon = (ImageView) convertView.findViewById(R.id.list_item_thumb_video);
                    thumbHolder.lineView = convertView.findViewById(R.id.list_sub_line);

                    convertView.setTag(thumbHolder);
                } else if (type == ItemType.TYPE_SUB.ordinal()) {
                    subItemHolder = new SubItemHolder();
                    // This type reuses the thumbnail layout but binds neither the video icon nor
                    // the divider line.
                    convertView = inflater.inflate(R.layout.list_item_thumb, null);
                    subItemHolder.thumbImage = (ImageView) convertView.findViewById(R.id.list_item_thumb_img);
                    subItemHolder.titleView = (TextView) convertView.findViewById(R.id.list_item_thumb_title);
                    subItemHolder.tagView = (TextView) convertView.findViewById(R.id.list_item_thumb_tag);
                    subItemHolder.classView = (TextView) convertView.findViewById(R.id.list_item_thumb_class_name);
                    subItemHolder.readIcon = (ImageView) convertView.findViewById(R.id.list_item_read_iv);
                    subItemHolder.timeView = (TextView) convertView.findViewById(R.id.list_item_thumb_time);

                    convertView.setTag(subItemHolder);
                } else if (type == ItemType.TYPE_ATLAS.ordinal()) {
                    atlasHolder = new AtlasHolder();
                    convertView = inflater.inflate(R.layout.list_item_atlas, null);
                    atlasHolder.titleView = (TextView) convertView.findViewById(R.id.list_item_atlas_title);
                    atlasHolder.image1 = (ImageView) convertView.findViewById(R.id.list_item_atlas_img1);
                    atlasHolder.image2 = (ImageView) convertView.findViewById(R.id.list_item_atlas_img2);
                    atlasHolder.image3 = (ImageView) convertView.findViewById(R.id.list_item_atlas_img3);
                    atlasHolder.classView = (TextView) convertView.findViewById(R.id.atlas_item_class_name);
                    atlasHolder.timeView = (TextView) convertView.findViewById(R.id.atlas_item_time);
                    atlasHolder.countView = (TextView) convertView.findViewById(R.id.atlas_item_tv_count);
                    atlasHolder.readIcon = (ImageView) convertView.findViewById(R.id.list_item_read_iv);

                    // The fixed atlas image size is set once at inflation through AQuery; recycled
                    // atlas rows keep it, so it is not set again when binding.
                    query.id(atlasHolder.image1).height(atlasImageHeight, false).width(atlasImageWidth, false);
                    query.id(atlasHolder.image2).height(atlasImageHeight, false).width(atlasImageWidth, false);
                    query.id(atlasHolder.image3).height(atlasImageHeight, false).width(atlasImageWidth, false);
                    convertView.setTag(atlasHolder);
                } else if (type == ItemType.TYPE_AD.ordinal()) {
                    adHolder = new AdHolder();
                    convertView = inflater.inflate(R.layout.list_item_ad, null);
                    adHolder.bgImage = (ImageView) convertView.findViewById(R.id.list_item_ad_bg);
                    // Only the ad image's height is forced; its width comes from the layout.
                    query.id(adHolder.bgImage).height(adHeight, false);
                    adHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.list_item_ad_del);
                    adHolder.titleView = (TextView) convertView.findViewById(R.id.list_item_atlas_title);
                    adHolder.tagView = (TextView) convertView.findViewById(R.id.list_item_thumb_tag);

                    convertView.setTag(adHolder);
                }
            } else {
                // The tag is cast to the holder of the same type that stored it at inflation,
                // which holds as long as getChildType is stable for a position.
                if (type == ItemType.TYPE_TEXT.ordinal()) {
                    textHolder = (TextHolder) convertView.getTag();
                } else if (type == ItemType.TYPE_THUMB.ordinal()) {
                    thumbHolder = (ThumbHolder) convertView.getTag();
                } else if (type == ItemType.TYPE_SUB.ordinal()) {
                    subItemHolder = (SubItemHolder) convertView.getTag();
                } else if (type == ItemType.TYPE_ATLAS.ordinal()) {
                    atlasHolder = (AtlasHolder) convertView.getTag();
                } else if (type == ItemType.TYPE_AD.ordinal()) {
                    adHolder = (AdHolder) convertView.getTag();
                }
            }

            if (type == ItemType.TYPE_TEXT.ordinal()) {
                textHolder.titleView.setText(title);
                textHolder.classView.setText(classCn);
                // TextUtils.isEmpty treats null and "" alike, so a missing tag hides the tag view
                // instead of showing blank space.
                if (!TextUtils.isEmpty(tagName)) {
                    textHolder.tagView.setVisibility(View.VISIBLE);
                    textHolder.tagView.setText(tagName);
                } else {
                    textHolder.tagView.setVisibility(View.GONE);
                }
                // The hits string drives both the read icon and the text view next to it: when it
                // is empty, both are hidden; otherwise both show and the view displays the hits
                // value.
                if (TextUtils.isEmpty(hits)) {
                    textHolder.readIcon.setVisibility(View.GONE);
                    textHolder.timeView.setVisibility(View.GONE);
                } else {
                    textHolder.readIcon.setVisibility(View.VISIBLE);
                    textHolder.timeView.setVisibility(View.VISIBLE);
                    textHolder.timeView.setText(hits);
                }
            } else if (type == ItemType.TYPE_THUMB.ordinal()) {
                thumbHolder.titleView.setText(title);

                thumbHolder.classView.setText(classCn);
                // The video icon is always hidden in this adapter, whatever the item holds.
                thumbHolder.videoIcon.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(tagName)) {
                    thumbHolder.tagView.setVisibility(View.VISIBLE);
                    thumbHolder.tagView.setText(tagName);
                } else {
                    thumbHolder.tagView.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(hits)) {
                    thumbHolder.readIcon.setVisibility(View.GONE);
                    thumbHolder.timeView.setVisibility(View.GONE);
                } else {
                    thumbHolder.readIcon.setVisibility(View.VISIBLE);
                    thumbHolder.timeView.setVisibility(View.VISIBLE);
                    thumbHolder.timeView.setText(hits);
                }

                // The divider inside the thumbnail layout is hidden for every thumbnail child.
                thumbHolder.lineView.setVisibility(View.GONE);

                // The placeholder shows while loading and again if the load fails; calling into()
                // on a recycled ImageView replaces that view's earlier Glide request, so an old
                // image does not land in a reused row.
                Glide.with(context).load(child.pic).centerCrop().crossFade().placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(thumbHolder.thumbImage);
            } else if (type == ItemType.TYPE_SUB.ordinal()) {
                subItemHolder.titleView.setText(title);

                subItemHolder.classView.setText(classCn);
                if (!TextUtils.isEmpty(tagName)) {
                    subItemHolder.tagView.setVisibility(View.VISIBLE);
                    subItemHolder.tagView.setText(tagName);
                } else {
                    subItemHolder.tagView.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(hits)) {
                    subItemHolder.readIcon.setVisibility(View.GONE);
                    subItemHolder.timeView.setVisibility(View.GONE);
                } else {
                    subItemHolder.readIcon.setVisibility(View.VISIBLE);
                    subItemHolder.timeView.setVisibility(View.VISIBLE);
                    subItemHolder.timeView.setText(hits);
                }

                Glide.with(context).load(child.pic).centerCrop().crossFade().placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(subItemHolder.thumbImage);
            } else if (type == ItemType.TYPE_ATLAS.ordinal()) {
                atlasHolder.titleView.setText(title);
                atlasHolder.classView.setText(classCn);
                if (TextUtils.isEmpty(hits)) {
                    atlasHolder.readIcon.setVisibility(View.GONE);
                    atlasHolder.timeView.setVisibility(View.GONE);
                } else {
                    atlasHolder.readIcon.setVisibility(View.VISIBLE);
                    atlasHolder.timeView.setVisibility(View.VISIBLE);
                    atlasHolder.timeView.setText(hits);
                }
                // Each of the three atlas images is a separate load with its own placeholder, so
                // they can appear at different times.
                Glide.with(context).load(child.ImageUrl1).centerCrop().crossFade().placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(atlasHolder.image1);

                Glide.with(context).load(child.ImageUrl2).centerCrop().crossFade().placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(atlasHolder.image2);


                Glide.with(context).load(child.ImageUrl3).centerCrop().crossFade().placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(atlasHolder.image3);

                // A count of 8 shows "8张"; zero or a negative count hides the label.
                if (tnum > 0) {
                    atlasHolder.countView.setVisibility(View.VISIBLE);
                    atlasHolder.countView.setText(tnum + "张");
                } else {
                    atlasHolder.countView.setVisibility(View.GONE);
                }

            } else if (type == ItemType.TYPE_AD.ordinal()) {
                // Ads use the large-image placeholder because their image spans the content width.
                Glide.with(context).load(child.pic).centerCrop().crossFade().placeholder(R.mipmap.default_pic_bigimg).error(R.mipmap.default_pic_bigimg).into(adHolder.bgImage);
                adHolder.titleView.setText(title);
                if (!TextUtils.isEmpty(tagName)) {
                    adHolder.tagView.setVisibility(View.VISIBLE);
                    adHolder.tagView.setText(tagName);
                } else {
                    adHolder.tagView.setVisibility(View.GONE);
                }

            }

            view = convertView;
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports selectable, so clicks on child rows reach the list's child click
        // handling.
        return true;
    }

    @Override
    public int getChildTypeCount() {
        // One view type per ItemType constant; each child's getItemType() must fall between 0 and
        // this count minus one for recycling by type to work.
        return ItemType.values().length;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // With no data, the base implementation decides the type.
        if (groups != null && groups.size() > 0) {
            Zhuanti_data child = groups.get(groupPosition).list.get(childPosition);
            return child.getItemType();
        } else {
            return super.getChildType(groupPosition, childPosition);
        }
    }

    /**
     * Views of the text-only child layout.
     */
    private class TextHolder {
        private TextView titleView;
        private TextView timeView;
        private TextView tagView;
        private TextView classView;
        private ImageView readIcon;
    }

    /**
     * Views of the thumbnail child layout, including the video icon and divider that binding
     * hides.
     */
    private class ThumbHolder {
        private ImageView thumbImage;
        private TextView titleView;
        private TextView timeView;
        private TextView tagView;
        private TextView classView;
        private ImageView videoIcon;
        private ImageView readIcon;
        private View lineView;
    }

    /**
     * Views bound for SUB children, which share the thumbnail layout.
     */
    private class SubItemHolder {
        private TextView titleView;
        private TextView timeView;
        private TextView tagView;
        private TextView classView;
        private ImageView readIcon;
        private ImageView thumbImage;
    }

    /**
     * Views of the three-image atlas layout, including the picture-count label.
     */
    private class AtlasHolder {
        private TextView titleView;
        private TextView timeView;
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private TextView classView;
        private TextView countView;
        private ImageView readIcon;
    }

    /**
     * Views of the ad layout, whose background height is fixed at inflation.
     */
    private class AdHolder {
        private ImageView bgImage;
        private ImageView deleteIcon;
        private TextView titleView;
        private TextView tagView;
    }

    public class TopicHolder {
        private TextView titleView;
        private ImageView iconView;
        private ImageView badgeView;
    }
}
