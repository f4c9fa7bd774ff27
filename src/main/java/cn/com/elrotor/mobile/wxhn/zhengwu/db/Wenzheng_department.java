/*
 * ORMLite row pairing a department's gov_id with its name, both kept as strings.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 问政部门.
 */
@DatabaseTable
public class Wenzheng_department {
	/**
	 * Generated local key, so nothing stops two rows sharing one gov_id.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String gov_id;
	@DatabaseField
	private String gov_name;

	public void setGov_id(String gov_id) {
		this.gov_id = gov_id;
	}

	public void setGov_name(String gov_name) {
		this.gov_name = gov_name;
	}
}
