/*
 * ORMLite row for one comment, storing every server value as a string and linking to its post
 * through wid.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 问政评论 (one of my replies); _id is the server id.
 */
@DatabaseTable
public class Wenzheng_comment {
	/**
	 * Generated local key; _id holds the server's id, so nothing stops two rows sharing one _id.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String _id;
	@DatabaseField
	private String wid;
	@DatabaseField
	private String title;
	@DatabaseField
	private String content;
	@DatabaseField
	private String create_time;

	public void set_id(String _id) {
		this._id = _id;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
