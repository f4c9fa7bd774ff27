/*
 * ORMLite row for one of a department's posts; gov_id lets rows be queried per department.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 部门问政: one of a department's posts, cached under the gov_id it was fetched for.
 */
@DatabaseTable
public class Wenzheng_department_post_item {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String tid;
	/**
	 * publishTime is stored as text, not as a number.
	 */
	@DatabaseField
	private String publishTime;
	@DatabaseField
	private String title;
	@DatabaseField
	private String gov_id;

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setGov_id(String gov_id) {
		this.gov_id = gov_id;
	}
}
