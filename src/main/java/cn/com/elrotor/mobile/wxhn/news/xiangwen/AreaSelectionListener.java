package cn.com.elrotor.mobile.wxhn.news.xiangwen;

/**
 * 驻点/类型 选择的监听器
 */
public interface AreaSelectionListener {


    /**
     * 菜单item被选中时调用
     * @param anchorIndex 菜单锚点位置
     * @param position 被选中的条目位置
     */
    void onItemSelected(int anchorIndex, int position);

    /**
     *  popupwindow 被收起时调用
     * @param anchorIndex 菜单锚点位置
     */
    void onDismiss(int anchorIndex);
}
