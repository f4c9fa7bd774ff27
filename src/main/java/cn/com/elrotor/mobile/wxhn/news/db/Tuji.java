/*
 * ORMLite row for one picture of a gallery, with a generated ID. Value equality runs through
 * content(), which excludes only ID.
 */
package cn.com.elrotor.mobile.wxhn.news.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

/**
 * 图集中的一张图片, stored under the news id in forID.
 */
@DatabaseTable
public class Tuji {
	@DatabaseField(generatedId = true)
	public int ID;
	/**
	 * TujiID is the server's text id and is compared; ID is only the local key.
	 */
	@DatabaseField
	public String TujiID;
	@DatabaseField
	public String Title;
	@DatabaseField
	public String ImageUrl;
	@DatabaseField
	public String Content;
	@DatabaseField
	public String forID;

	/**
	 * Compares every stored field but ID, so the sync can tell a parsed row from the stored row at
	 * its place.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Tuji && Arrays.equals(content(), ((Tuji) o).content());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(content());
	}

	/**
	 * A changed caption in Content alone makes the parsed picture unequal to the stored one.
	 */
	private Object[] content() {
		return new Object[] { TujiID, Title, ImageUrl, Content, forID };
	}
}
