package cn.com.elrotor.mobile.wxhn.news.xiangwen;

/**
 * 热门榜列表类型
 */
public enum HotListType {

    /**
     * 舆情监督
     */
    TYPE_JZXD,

    /**
     * 每周简报
     */
    TYPE_MZJB
}
