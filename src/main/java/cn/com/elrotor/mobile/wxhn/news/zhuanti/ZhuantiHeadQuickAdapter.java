package cn.com.elrotor.mobile.wxhn.news.zhuanti;

import cn.com.elrotor.mobile.wxhn.news.db.zhuanti.Zhuanti_tag;
import cn.com.elrotor.xhncloud.xinfurong.R;

import com.b.a.a.a.c_2;
import com.b.a.a.a.e_2;

import java.util.List;

public class ZhuantiHeadQuickAdapter extends c_2<Zhuanti_tag, e_2> {

    /**
     * The layout must contain zhuanti_head_gridview_item_name; each item's TagName is passed with
     * that id.
     */
    public ZhuantiHeadQuickAdapter(int layoutResId, List<Zhuanti_tag> data) {
        super(layoutResId, data);
    }

    @Override
    protected void a(e_2 helper, Zhuanti_tag item) {
        helper.a(R.id.zhuanti_head_gridview_item_name, item.TagName);
    }
}
