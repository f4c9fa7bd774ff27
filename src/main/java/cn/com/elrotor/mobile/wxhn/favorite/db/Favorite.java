/*
 * ORMLite row for one favorite item, with a generated key and public fields. equals and hashCode
 * both go through content(), so two rows that hold the same values but have different ids are
 * equal and hash alike.
 */
package cn.com.elrotor.mobile.wxhn.favorite.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

/**
 * 我的收藏, matched on newsID, classId and zt.
 */
@DatabaseTable
public class Favorite {
	/**
	 * The database assigns id on insert, so a freshly parsed row still has 0 here.
	 */
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	public String newsID;
	@DatabaseField
	public String tID;
	@DatabaseField
	public String classId;
	@DatabaseField
	public int zt;
	@DatabaseField
	public String ClassCn;
	@DatabaseField
	public int flag;
	@DatabaseField
	public int IsAtlas;
	@DatabaseField
	public int IsPic;
	@DatabaseField
	public String pic;
	@DatabaseField
	public String PublishTime;
	@DatabaseField
	public String Statusdirect;
	@DatabaseField
	public String title;
	@DatabaseField
	public String Url;
	@DatabaseField
	public String ImageUrl1;
	@DatabaseField
	public String ImageUrl2;
	@DatabaseField
	public String ImageUrl3;
	@DatabaseField
	public int IsBigPic;
	@DatabaseField
	public String BigPic;

	/**
	 * Compares every stored field but id, so the sync can tell a parsed row from the stored row at
	 * its place.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Favorite && Arrays.equals(content(), ((Favorite) o).content());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(content());
	}

	/**
	 * The field order here fixes the order Arrays.equals compares in. A stored field left out of
	 * this array would make rows that differ only in that field compare equal; for example, zt 1
	 * against zt 2 is unequal only because zt is listed.
	 */
	private Object[] content() {
		return new Object[] { newsID, tID, classId, zt, ClassCn, flag, IsAtlas, IsPic, pic,
				PublishTime, Statusdirect, title, Url, ImageUrl1, ImageUrl2, ImageUrl3, IsBigPic, BigPic };
	}
}
