/*
 * ORMLite row for one post's detail, keyed by the caller-set id. Several fields have setters but
 * no getters: time, url, share_img, offical, cmts_num and cmts. They are still stored and still
 * compared, because equals and hashCode run over content(), which lists every column including id.
 */
package cn.com.elrotor.mobile.wxhn.news.db.xiangwen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

/**
 * 乡问详情, keyed by the post id.
 */
@DatabaseTable
public class XW_detail {
	/**
	 * id = true makes this the primary key, so a post has at most one stored detail.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String isNews;
	@DatabaseField
	private String title;
	@DatabaseField
	private String content;
	@DatabaseField
	private String author;
	/**
	 * time is write-only here, while format_time has a getter for display.
	 */
	@DatabaseField
	private String time;
	@DatabaseField
	private String format_time;
	@DatabaseField
	private String views;
	@DatabaseField
	private String zan;
	@DatabaseField
	private String url;
	@DatabaseField
	private String share_desc;
	@DatabaseField
	private String share_img;
	@DatabaseField
	private String category;
	/**
	 * imgs is a single text column, so any change in the image list changes the row's content.
	 */
	@DatabaseField
	private String imgs;
	@DatabaseField
	private String offical;
	@DatabaseField
	private String location;
	@DatabaseField
	private String cmts_num;
	/**
	 * The comments are kept as one text value next to a separate cmts_num, and both are compared.
	 */
	@DatabaseField
	private String cmts;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIsNews() {
		return isNews;
	}

	public void setIsNews(String isNews) {
		this.isNews = isNews;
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

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setTime(String time) {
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

	public String getZan() {
		return zan;
	}

	public void setZan(String zan) {
		this.zan = zan;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getShare_desc() {
		return share_desc;
	}

	public void setShare_desc(String share_desc) {
		this.share_desc = share_desc;
	}

	public void setShare_img(String share_img) {
		this.share_img = share_img;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public void setOffical(String offical) {
		this.offical = offical;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setCmts_num(String cmts_num) {
		this.cmts_num = cmts_num;
	}

	public void setCmts(String cmts) {
		this.cmts = cmts;
	}

	/**
	 * Compares the fields in content(), so the sync can tell a parsed row from the stored row at
	 * its place.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof XW_detail && Arrays.equals(content(), ((XW_detail) o).content());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(content());
	}

	/**
	 * Example: a parsed detail that differs from the stored one only in cmts_num is unequal, even
	 * though this class gives no way to read that field back. Including id means two posts never
	 * match each other.
	 */
	private Object[] content() {
		return new Object[] { id, isNews, title, content, author, time, format_time, views, zan,
				url, share_desc, share_img, category, imgs, offical, location, cmts_num, cmts };
	}
}
