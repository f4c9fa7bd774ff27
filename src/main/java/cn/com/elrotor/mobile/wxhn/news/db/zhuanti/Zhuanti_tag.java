/*
 * Groups one 专题 tag's id, name, count text and news items in memory; none of it is stored.
 */
package cn.com.elrotor.mobile.wxhn.news.db.zhuanti;

import java.util.List;

/**
 * One tag of a topic with its news; not stored.
 */
public class Zhuanti_tag {
	public String TagID;
	public String TagName;
	public String Cnt;
	public List<Zhuanti_data> list;
}
