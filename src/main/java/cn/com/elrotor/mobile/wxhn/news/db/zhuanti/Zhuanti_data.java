/*
 * Stores one news item under a 专题 tag as an ORMLite row whose public fields are read and written
 * directly; only itemType also has accessors. No field is marked as an id, so rows have no key of
 * their own. PublishTime is a long, IsPic, IsAtlas and tnum are ints, and Hits and reply are text.
 */
package cn.com.elrotor.mobile.wxhn.news.db.zhuanti;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 专题数据: one news item of a topic tag.
 */
@DatabaseTable
public class Zhuanti_data {
	@DatabaseField
	public String ID;
	@DatabaseField
	public String ClassID;
	@DatabaseField
	public String Url;
	@DatabaseField
	public String title;
	@DatabaseField
	public String ClassCn;
	@DatabaseField
	public String absContent;
	@DatabaseField
	public String pic;
	@DatabaseField
	public String ImageUrl1;
	@DatabaseField
	public String ImageUrl2;
	@DatabaseField
	public String ImageUrl3;
	@DatabaseField
	public String tag;
	@DatabaseField
	public String Hits;
	@DatabaseField
	public String reply;
	@DatabaseField
	public int IsPic;
	@DatabaseField
	public int IsAtlas;
	@DatabaseField
	public int tnum;
	@DatabaseField
	public long PublishTime;
	@DatabaseField
	public int itemType; // ItemType ordinal, TYPE_TEXT unless the parser sets another

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
}
