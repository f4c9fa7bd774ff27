/*
 * Maps one 问政 hot tag to an ORMLite table; its setters fill the three string columns before the
 * row is stored.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 问政热门标签.
 */
@DatabaseTable
public class Wenzheng_hot_tag_item {
	/**
	 * ORMLite fills this key on insert, and the class gives it no setter.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String tag_id;
	@DatabaseField
	private String tag_name;
	@DatabaseField
	private String create_time;

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
