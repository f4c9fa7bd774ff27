/*
 * Binds a list of home items to reusable rows that show a picture, an optional tag icon and an
 * abstract split into its first character and the rest. getView inflates a row only when no view
 * is passed in, and caches its child views in a HomeItemHolder kept in the view's tag. The
 * constructor reads the screen width, so the Context passed in must be an Activity. setItems swaps
 * the whole list and asks the list view to redraw.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangying;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.news.db.xiangying.XY_home_item;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.util.CommonUtils;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 类描述：象鹰首页list
 */
public class HomeItemAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private List<XY_home_item> items;
    private AQuery aQuery;
    private int screenWidth=0;
    private int imageHeight=0;

    /**
     * The cast means the adapter can only be built from an Activity; imageHeight keeps a 640:300
     * ratio to the screen width, e.g. a 1080 px width gives 1080 / 640.0 * 300 = 506.25, truncated
     * to 506.
     */
    public HomeItemAdapter(Context context, List<XY_home_item> items) {
        this.context = context;
        this.items = items;
        inflater=LayoutInflater.from(this.context);
        aQuery=new AQuery(this.context);
        screenWidth= CommonUtils.getScreenWidth((Activity)this.context);
        imageHeight=(int)(screenWidth/640.0*300);
    }

    /**
     * The list is kept by reference, not copied; notifyDataSetChanged makes the list view call
     * getCount and getView again for the new contents.
     */
    public void setItems(List<XY_home_item> items){
        this.items=items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows, so the list view never asks getView or getItem
        // for a position.
        return items!=null&&items.size()>0?items.size():0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HomeItemHolder holder=null;
        // Views are recycled: only a fresh row is inflated and has its children looked up, and
        // later bindings reuse the holder stored in the tag.
        if (view==null){
            holder=new HomeItemHolder();
            view=inflater.inflate(R.layout.fragment_xiangying_new_item,null);
            holder.image=(ImageView)view.findViewById(R.id.fragment_xiangying_item_img);
            holder.tag=(ImageView)view.findViewById(R.id.fragment_xiangying_tag);
            holder.abstractFirst =(TextView)view.findViewById(R.id.fragment_xiangying_item_abs0);
            holder.abstractRest =(TextView)view.findViewById(R.id.fragment_xiangying_item_abs1);
            view.setTag(holder);
        }else {
            holder=(HomeItemHolder) view.getTag();
        }
        if (items!=null&&items.size()>0){
            XY_home_item item=items.get(i);
            //tag
            if (getTagIcon(item.getTitle())!=-1){
                holder.tag.setVisibility(View.VISIBLE);
                holder.tag.setBackgroundResource(getTagIcon(item.getTitle()));
            }else {
                holder.tag.setVisibility(View.GONE);
            }
            //abstract
            String abs=item.getAbsContent();
            // For "ABC" the first view gets "A" and the second "BC"; a one-character or empty
            // abstract leaves the first view empty and puts all of it in the second.
            if (abs.length()>=2){
                holder.abstractFirst.setText(abs.substring(0,1));
                holder.abstractRest.setText(abs.substring(1,abs.length()));
            }else{
                holder.abstractFirst.setText("");
                holder.abstractRest.setText(abs);
            }
            //image
            Glide.with(context)
                    .load(item.getPicUrl())
                    .centerCrop()
                    .crossFade()
                    .placeholder(R.mipmap.default_pic_bigimg)
                    .error(R.mipmap.default_pic_bigimg)
                    .into(holder.image);
        }

        return view;
    }

    /**
     * Maps each of six fixed title strings to its icon resource; any other title returns -1, which
     * the caller takes as no tag.
     */
    private int getTagIcon(String title){
        int resId=-1;
        switch (title){
            case "资讯":
              resId=R.mipmap.icon_xiangying_zixun;
                break;
            case "漫谈":
                resId=R.mipmap.icon_xiangying_mantan;
                break;
            case "秀图":
                resId=R.mipmap.icon_xiangying_xiutu;
                break;
            case "故事":
                resId=R.mipmap.icon_xiangying_gushi;
                break;
            case "美女":
                resId=R.mipmap.icon_xiangying_meinv;
                break;
            case "推荐":
                resId=R.mipmap.icon_xiangying_tuijan;
                break;
        }
        return resId;
    }

    /**
     * Caches a row's child views so a recycled row is bound without searching its view tree again.
     */
    private class HomeItemHolder{
        private ImageView image ;
        private ImageView tag ;
        private TextView abstractFirst;
        private TextView abstractRest;
    }
}
