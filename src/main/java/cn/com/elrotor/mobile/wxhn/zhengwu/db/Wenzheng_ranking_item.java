/*
 * ORMLite row for one department in the ranking: its gov_id, name and count.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 问政排行榜 entry.
 */
@DatabaseTable
public class Wenzheng_ranking_item {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String gov_id;
	@DatabaseField
	private String gov_name;
	/**
	 * nums is a count stored as text, so ordering by it in SQL compares characters.
	 */
	@DatabaseField
	private String nums;

	public void setGov_id(String gov_id) {
		this.gov_id = gov_id;
	}

	public void setGov_name(String gov_name) {
		this.gov_name = gov_name;
	}

	public void setNums(String nums) {
		this.nums = nums;
	}
}
