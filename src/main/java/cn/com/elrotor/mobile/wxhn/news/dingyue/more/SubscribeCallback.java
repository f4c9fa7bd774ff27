package cn.com.elrotor.mobile.wxhn.news.dingyue.more;

import cn.com.elrotor.mobile.wxhn.news.db.dingyue.Dingyue_list;

/**
 * 订阅
 */

public interface SubscribeCallback{
    /**
     * 订阅回调
     * @param holder holder
     * @param entity entity
     * @param isClicked 是否是点击变化订阅状态
     */
    public void onSubscribeClick(ChildListAdapter.ChildViewHolder holder, Dingyue_list entity, boolean isClicked);
}
