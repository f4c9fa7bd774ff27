/*
 * ORMLite row for one entry of a news list, with a generated id and public fields. It implements
 * Serializable so rows can be carried whole in a Bundle. equals and hashCode run through
 * content(), which leaves out id and isShow.
 */
package cn.com.elrotor.mobile.wxhn.news.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 新闻列表中的一条. Rows of one list are keyed by ColId (the channel) and what (the list kind, 0 news,
 * 2 livelihood, 4 topic); XZ_leader carries them in a Bundle, so the class is Serializable.
 */
@DatabaseTable
public class News_list implements Serializable {
	/**
	 * Fixed so a serialized row stays readable while the class keeps its shape.
	 */
	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField
	public int what;
	@DatabaseField
	public String ColId;
	@DatabaseField
	public String tid;
	@DatabaseField
	public String newsID;
	@DatabaseField
	public String Title;
	@DatabaseField
	public String ClassID;
	@DatabaseField
	public String ClassName;
	@DatabaseField
	public String Other1; // 摘要
	@DatabaseField
	public long CREATEDATE;
	@DatabaseField
	public int IsPic;
	@DatabaseField
	public int IsAtlas;
	@DatabaseField
	public int IsBigPic;
	@DatabaseField
	public String BigPic;
	@DatabaseField
	public String SmallPicUrl;
	@DatabaseField
	public String Url;
	@DatabaseField
	public String Statusdirect;
	@DatabaseField
	public String hits;
	@DatabaseField
	public String icon;
	@DatabaseField
	public String biaoqian;
	@DatabaseField
	public int tnum;
	@DatabaseField
	public String ImageUrl1;
	@DatabaseField
	public String ImageUrl2;
	@DatabaseField
	public String ImageUrl3;
	@DatabaseField
	public int iswpp;
	/**
	 * A newly built row starts as shown, and a parsed row only changes this if the caller sets it.
	 */
	@DatabaseField
	public boolean isShow = true; // NewsListAdapter binds a row only while it is shown
	@DatabaseField
	public int itemType; // ItemType ordinal, TYPE_TEXT unless the parser sets another

	/**
	 * itemType is the only field with accessors; everything else is read and written directly.
	 */
	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	/**
	 * Compares every stored field but id and isShow, so the sync can tell a parsed row from the
	 * stored row at its place. isShow is the user's choice, so a hidden row stays hidden while its
	 * content is unchanged.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof News_list && Arrays.equals(content(), ((News_list) o).content());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(content());
	}

	/**
	 * Example: two rows with the same newsID but a different ColId or what value are unequal, so
	 * the same article listed in two channels gives two rows. Primitives such as CREATEDATE are
	 * boxed here and compared by value.
	 */
	private Object[] content() {
		return new Object[] { what, ColId, tid, newsID, Title, ClassID, ClassName, Other1,
				CREATEDATE, IsPic, IsAtlas, IsBigPic, BigPic, SmallPicUrl, Url, Statusdirect, hits,
				icon, biaoqian, tnum, ImageUrl1, ImageUrl2, ImageUrl3, iswpp, itemType };
	}
}
