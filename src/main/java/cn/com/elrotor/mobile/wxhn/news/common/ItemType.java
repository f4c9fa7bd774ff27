package cn.com.elrotor.mobile.wxhn.news.common;

/**
 * parseData stores ordinals of these constants, so adding or reordering entries changes what
 * stored item types mean.
 */
public enum ItemType {
	TYPE_TEXT,       //文字新闻
	TYPE_THUMB,      //缩略图新闻
	TYPE_ATLAS,      //组图新闻
	TYPE_AD,         //广告新闻
	TYPE_SUB,       //图集新闻
	TYPE_BIGIMG,     //大图新闻
	TYPE_VIDEO,      //视频播放
}
