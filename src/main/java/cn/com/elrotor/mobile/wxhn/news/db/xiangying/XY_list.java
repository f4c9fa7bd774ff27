/*
 * Stores one 乡音 list row as an ORMLite table, with ClassID naming the category it belongs to.
 * equals and hashCode both go through content(), which lists every stored column but the generated
 * id, so a row parsed from the server equals the stored row with the same data. isOpenPl has no
 * @DatabaseField and is left out of content(): a row read from the database has it false, and two
 * rows differing only in it are equal.
 */
package cn.com.elrotor.mobile.wxhn.news.db.xiangying;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

/**
 * 乡音列表 row, found by ClassID. isOpenPl only travels to the detail screen and is not stored.
 */
@DatabaseTable
public class XY_list {
	/**
	 * Generated on insert and excluded from equality, so an unsaved parsed row at id 0 can match a
	 * stored one.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String realID;
	@DatabaseField
	private String title;
	@DatabaseField
	private String ClassID;
	@DatabaseField
	private String classCn;
	@DatabaseField
	private String add;
	@DatabaseField
	private String avator;
	@DatabaseField
	private String publishTime;
	@DatabaseField
	private String support;
	@DatabaseField
	private String vhits;
	@DatabaseField
	private int isAtlas;
	@DatabaseField
	private String picUrl;
	@DatabaseField
	private String url;
	@DatabaseField
	private int width;
	@DatabaseField
	private int height;
	/**
	 * Not a column, so saving drops it and a row read back has the default false; it has to be set
	 * on the very object that is handed on.
	 */
	private boolean isOpenPl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRealID() {
		return realID;
	}

	public void setRealID(String realID) {
		this.realID = realID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getClassID() {
		return ClassID;
	}

	public void setClassID(String ClassID) {
		this.ClassID = ClassID;
	}

	public void setClassCn(String classCn) {
		this.classCn = classCn;
	}

	public void setAdd(String add) {
		this.add = add;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getSupport() {
		return support;
	}

	public void setSupport(String support) {
		this.support = support;
	}

	public String getVhits() {
		return vhits;
	}

	public void setVhits(String vhits) {
		this.vhits = vhits;
	}

	public int getIsAtlas() {
		return isAtlas;
	}

	public void setIsAtlas(int isAtlas) {
		this.isAtlas = isAtlas;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isOpenPl() {
		return isOpenPl;
	}

	public void setIsOpenPl(boolean isOpenPl) {
		this.isOpenPl = isOpenPl;
	}

	/**
	 * Compares every stored field but id, so the sync can tell a parsed row from the stored row at
	 * its place.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof XY_list && Arrays.equals(content(), ((XY_list) o).content());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(content());
	}

	/**
	 * width and height are in equality too, so a changed picture size alone makes the row differ
	 * from the stored one.
	 */
	private Object[] content() {
		return new Object[] { realID, title, ClassID, classCn, add, avator, publishTime,
				support, vhits, isAtlas, picUrl, url, width, height };
	}
}
