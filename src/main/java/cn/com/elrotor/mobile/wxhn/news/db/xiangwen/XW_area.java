/*
 * ORMLite row for one area, keyed by DID as text, with no equals override, so rows compare by
 * identity.
 */
package cn.com.elrotor.mobile.wxhn.news.db.xiangwen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 乡问地区, keyed by the area id; day is the CommonUtils.getTodayDate() of the download.
 */
@DatabaseTable
public class XW_area {
	/**
	 * id = true makes this caller-set text the primary key, so each area has one row.
	 */
	@DatabaseField(id = true)
	private String DID;
	@DatabaseField
	private String name;
	/**
	 * A day number stored as an int, set when the row is written.
	 */
	@DatabaseField
	private int day;

	public String getDID() {
		return DID;
	}

	public void setDID(String DID) {
		this.DID = DID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}
}
