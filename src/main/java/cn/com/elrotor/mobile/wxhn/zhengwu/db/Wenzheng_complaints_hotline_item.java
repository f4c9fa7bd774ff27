/*
 * ORMLite row for one complaint hotline, filled by TelListLoader from each {gov_name, tel} object.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 投诉热线.
 */
@DatabaseTable
public class Wenzheng_complaints_hotline_item {
	/**
	 * Generated local key; rows carry no server id, so a fresh list can only replace the old one
	 * whole.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String gov_name;
	@DatabaseField
	private String tel;

	public void setGov_name(String gov_name) {
		this.gov_name = gov_name;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
