/*
 * ORMLite row mapping a category's type_id to its name.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 问政类别, keyed by type_id.
 */
@DatabaseTable
public class Wenzheng_type {
	/**
	 * type_id is the primary key, so each category can be stored only once.
	 */
	@DatabaseField(id = true)
	private String type_id;
	@DatabaseField
	private String name;

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
