/*
 * ORMLite row for one comment, with a generated ID. Value equality runs through content(), which
 * covers every column except ID.
 */
package cn.com.elrotor.mobile.wxhn.news.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

/**
 * 新闻评论中的一条评论, stored under the news id in forID.
 */
@DatabaseTable
public class CommentForNews {
	@DatabaseField(generatedId = true)
	public int ID;
	@DatabaseField
	public String CommentID;
	@DatabaseField
	public String username;
	@DatabaseField
	public String addtime;
	@DatabaseField
	public String avator;
	@DatabaseField
	public String content;
	/**
	 * Holds the id of the news item the comment belongs to, so one item's comments are found by
	 * this column.
	 */
	@DatabaseField
	public String forID;

	/**
	 * Compares every stored field but ID, so the sync can tell a parsed row from the stored row at
	 * its place.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof CommentForNews && Arrays.equals(content(), ((CommentForNews) o).content());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(content());
	}

	/**
	 * CommentID is the server's id and is compared like any other value; ID is local and is left
	 * out.
	 */
	private Object[] content() {
		return new Object[] { CommentID, username, addtime, avator, content, forID };
	}
}
