/*
 * ORMLite row for one article's full content. Unlike the list tables, its key ID is set by the
 * caller rather than generated, and that key is itself part of content(). Two records of different
 * news therefore never compare equal, even with identical text.
 */
package cn.com.elrotor.mobile.wxhn.news.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

/**
 * 新闻内容, keyed by the requested news id.
 */
@DatabaseTable
public class News_detail {
	/**
	 * id = true makes this caller-supplied value the primary key, so each news id has at most one
	 * stored row.
	 */
	@DatabaseField(id = true)
	public int ID;
	@DatabaseField
	public int otherID; // data.ID from the server
	@DatabaseField
	public int ClassID;
	@DatabaseField
	public String title;
	@DatabaseField
	public String Content;
	@DatabaseField
	public String Editor;
	@DatabaseField
	public String Author;
	@DatabaseField
	public String PublishTime;
	@DatabaseField
	public String ClassCn;
	@DatabaseField
	public String absContent;
	@DatabaseField
	public int zt;
	@DatabaseField
	public int IsPic;
	@DatabaseField
	public String pic;
	@DatabaseField
	public String Url;
	@DatabaseField
	public int tnum;
	/**
	 * zan is kept as text while tnum, isreply and issupport are ints; all are compared by value in
	 * content().
	 */
	@DatabaseField
	public String zan;
	@DatabaseField
	public int isreply;
	@DatabaseField
	public int issupport;
	@DatabaseField
	public String relatad; // JSON text of the related links
	@DatabaseField
	public int flag;
	@DatabaseField
	public int ClassStore;
	@DatabaseField
	public int isStore;
	@DatabaseField
	public String videourl;

	/**
	 * Compares the fields in content(), so the sync can tell a parsed row from the stored row at
	 * its place.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof News_detail && Arrays.equals(content(), ((News_detail) o).content());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(content());
	}

	/**
	 * Every column, including ID, is listed here, so any changed value, such as a new zan count,
	 * makes the parsed row unequal to the stored one.
	 */
	private Object[] content() {
		return new Object[] { ID, otherID, ClassID, title, Content, Editor, Author, PublishTime,
				ClassCn, absContent, zt, IsPic, pic, Url, tnum, zan, isreply, issupport, relatad, flag,
				ClassStore, isStore, videourl };
	}
}
