/*
 * Stores one of the user's own 乡问 comments as an ORMLite row. Every column except the generated id
 * is text, DID and isNews included, so they are set and compared as strings: a DID of "12" does
 * not equal one of "012". equals and hashCode both use content(), which leaves out the id, so a
 * comment parsed from the server equals the stored row with the same data.
 */
package cn.com.elrotor.mobile.wxhn.news.db.xiangwen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

/**
 * 乡问: one of my comments.
 */
@DatabaseTable
public class XW_my_pinglun {
	/**
	 * Generated on insert and excluded from content(), so it plays no part in equality.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String DID;
	@DatabaseField
	private String isNews;
	@DatabaseField
	private String title;
	@DatabaseField
	private String content;
	@DatabaseField
	private String time;
	@DatabaseField
	private String format_time;
	@DatabaseField
	private String views;
	@DatabaseField
	private String location;
	@DatabaseField
	private String zan;
	@DatabaseField
	private String bbs_uid;
	@DatabaseField
	private String device_id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDID(String DID) {
		this.DID = DID;
	}

	public void setIsNews(String isNews) {
		this.isNews = isNews;
	}

	public String getDID() {
		return DID;
	}

	public String getIsNews() {
		return isNews;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setFormat_time(String format_time) {
		this.format_time = format_time;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setZan(String zan) {
		this.zan = zan;
	}

	public void setBbs_uid(String bbs_uid) {
		this.bbs_uid = bbs_uid;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	/**
	 * Compares every stored field but id, so the sync can tell a parsed row from the stored row at
	 * its place.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof XW_my_pinglun && Arrays.equals(content(), ((XW_my_pinglun) o).content());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(content());
	}

	/**
	 * Every stored column but id; content here is the comment text, which sits in the array beside
	 * title, and a null in any field matches only a null in the other row.
	 */
	private Object[] content() {
		return new Object[] { DID, isNews, title, content, time, format_time, views, location,
				zan, bbs_uid, device_id };
	}
}
