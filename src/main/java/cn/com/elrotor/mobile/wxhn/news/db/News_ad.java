/*
 * ORMLite row for one focus-image advert, with a generated id. equals and hashCode use content(),
 * which holds every column except id, so a parsed advert matches its stored copy.
 */
package cn.com.elrotor.mobile.wxhn.news.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

/**
 * 频道头部的焦点图广告, stored per channel under classid.
 */
@DatabaseTable
public class News_ad {
	@DatabaseField(generatedId = true)
	public int id;
	/**
	 * The channel the advert belongs to; one channel's adverts are read by this column.
	 */
	@DatabaseField
	public String classid;
	@DatabaseField
	public int tid;
	/**
	 * theID and tid come from the server and are compared; id is only the local key.
	 */
	@DatabaseField
	public int theID;
	@DatabaseField
	public String ImgUrl;
	@DatabaseField
	public String ADName;
	@DatabaseField
	public String LinkUrl;
	@DatabaseField
	public String ADType; // IsAtlas of the target, as text
	@DatabaseField
	public String tag;
	@DatabaseField
	public String absContent;
	@DatabaseField
	public String Statusdirect;

	/**
	 * Compares every stored field but id, so the sync can tell a parsed row from the stored row at
	 * its place.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof News_ad && Arrays.equals(content(), ((News_ad) o).content());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(content());
	}

	/**
	 * The same advert stored under two channels gives two unequal rows because classid is listed
	 * here.
	 */
	private Object[] content() {
		return new Object[] { classid, tid, theID, ImgUrl, ADName, LinkUrl, ADType, tag,
				absContent, Statusdirect };
	}
}
