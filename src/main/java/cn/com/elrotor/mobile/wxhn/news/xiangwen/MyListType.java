package cn.com.elrotor.mobile.wxhn.news.xiangwen;

/**
 * 我的中的列表类型: 主题 评论 收藏
 */
public enum MyListType {

    /**
     * 主题
     */
    TYPE_THEME,

    /**
     * 评论
     */
    TYPE_REPLY,

    /**
     * 收藏
     */
    TYPE_COLLECT
}
