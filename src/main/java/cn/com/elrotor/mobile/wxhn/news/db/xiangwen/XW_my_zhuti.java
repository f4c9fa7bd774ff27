/*
 * Stores one of the user's own 乡问 topics as an ORMLite row: its post id (DID), type flag, title,
 * description, time both raw and formatted, counts, category, push title, images and place. equals
 * and hashCode both use content(), which leaves out the generated id, so a topic freshly parsed
 * from the server equals the stored row with the same data. Unlike XW_my_pinglun, DID, isNews and
 * zan are ints here.
 */
package cn.com.elrotor.mobile.wxhn.news.db.xiangwen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

/**
 * 乡问: one of my topics.
 */
@DatabaseTable
public class XW_my_zhuti {
	/**
	 * Set by the database on insert and left out of content(), so it never decides equality.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int DID;
	@DatabaseField
	private int isNews;
	@DatabaseField
	private String title;
	@DatabaseField
	private String descs;
	/**
	 * The raw time, kept beside format_time; both take part in equality, so a change to either one
	 * makes the row differ from the stored one.
	 */
	@DatabaseField
	private long time;
	@DatabaseField
	private String format_time;
	@DatabaseField
	private String views;
	@DatabaseField
	private String cat_name;
	@DatabaseField
	private String pushTitle;
	@DatabaseField
	private String imgs; // image URLs joined with commas
	@DatabaseField
	private String location;
	@DatabaseField
	private int zan;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDID(int DID) {
		this.DID = DID;
	}

	public void setIsNews(int isNews) {
		this.isNews = isNews;
	}

	public int getDID() {
		return DID;
	}

	public int getIsNews() {
		return isNews;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescs(String descs) {
		this.descs = descs;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getFormat_time() {
		return format_time;
	}

	public void setFormat_time(String format_time) {
		this.format_time = format_time;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getCat_name() {
		return cat_name;
	}

	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}

	public void setPushTitle(String pushTitle) {
		this.pushTitle = pushTitle;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getZan() {
		return zan;
	}

	public void setZan(int zan) {
		this.zan = zan;
	}

	/**
	 * Compares every stored field but id, so the sync can tell a parsed row from the stored row at
	 * its place.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof XW_my_zhuti && Arrays.equals(content(), ((XW_my_zhuti) o).content());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(content());
	}

	private Object[] content() {
		return new Object[] { DID, isNews, title, descs, time, format_time, views, cat_name,
				pushTitle, imgs, location, zan };
	}
}
