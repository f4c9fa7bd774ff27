/*
 * Binds Zhuanti_tag items for BaseQuickAdapter, which inflates the layout passed in and calls
 * convert once per item.
 */
package cn.com.elrotor.mobile.wxhn.news.zhuanti;

import cn.com.elrotor.mobile.wxhn.news.db.zhuanti.Zhuanti_tag;
import cn.com.elrotor.xhncloud.xinfurong.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ZhuantiHeadQuickAdapter extends BaseQuickAdapter<Zhuanti_tag, BaseViewHolder> {

    public ZhuantiHeadQuickAdapter(int layoutResId, List<Zhuanti_tag> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Zhuanti_tag item) {
        // Only the tag name is written to the cell.
        helper.setText(R.id.zhuanti_head_gridview_item_name, item.TagName);
    }
}
