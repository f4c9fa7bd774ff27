/*
 * ORMLite row for one area, with its display title and a sort value.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.db.area;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 地区, keyed by area_id.
 */
@DatabaseTable
public class Area {
	@DatabaseField(id = true)
	private String area_id;
	@DatabaseField
	private String title;
	/**
	 * sort is only stored; ordering by it is left to whatever query reads the table.
	 */
	@DatabaseField
	private int sort;

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
