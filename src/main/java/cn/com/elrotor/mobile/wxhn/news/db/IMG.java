/*
 * ORMLite row for one picture in an article body, with a generated ID. equals and hashCode compare
 * content(), which excludes only ID.
 */
package cn.com.elrotor.mobile.wxhn.news.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

/**
 * 新闻正文中的一张图片, stored under the news id in forID.
 */
@DatabaseTable
public class IMG {
	@DatabaseField(generatedId = true)
	public int ID;
	/**
	 * IMGID is the server-side number and is part of content(), while ID is only the local key.
	 */
	@DatabaseField
	public int IMGID;
	@DatabaseField
	public int width;
	@DatabaseField
	public int height;
	@DatabaseField
	public int size;
	@DatabaseField
	public String url;
	@DatabaseField
	public String type;
	@DatabaseField
	public String ref;
	/**
	 * The owning news id, so an article's pictures are selected by this column.
	 */
	@DatabaseField
	public String forID;

	/**
	 * Compares every stored field but ID, so the sync can tell a parsed row from the stored row at
	 * its place.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof IMG && Arrays.equals(content(), ((IMG) o).content());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(content());
	}

	private Object[] content() {
		return new Object[] { IMGID, width, height, size, url, type, ref, forID };
	}
}
