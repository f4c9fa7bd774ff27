/*
 * ORMLite row for one related article, with a generated ID. equals and hashCode compare content(),
 * which holds every column except ID.
 */
package cn.com.elrotor.mobile.wxhn.news.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

/**
 * 相关新闻, stored under the news id in forID.
 */
@DatabaseTable
public class Related_news {
	@DatabaseField(generatedId = true)
	public int ID;
	@DatabaseField
	public String newsID;
	@DatabaseField
	public int IsAtlas;
	@DatabaseField
	public String title;
	@DatabaseField
	public String Url;
	@DatabaseField
	public String pic;
	/**
	 * The owning news id, so one article's related items are selected by this column.
	 */
	@DatabaseField
	public String forID;

	/**
	 * Compares every stored field but ID, so the sync can tell a parsed row from the stored row at
	 * its place.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Related_news && Arrays.equals(content(), ((Related_news) o).content());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(content());
	}

	/**
	 * newsID identifies the related article itself and forID its owner, so the same article
	 * related to two owners gives two unequal rows.
	 */
	private Object[] content() {
		return new Object[] { newsID, IsAtlas, title, Url, pic, forID };
	}
}
