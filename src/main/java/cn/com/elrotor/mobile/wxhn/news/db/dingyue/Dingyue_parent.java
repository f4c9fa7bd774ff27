/*
 * Holder for one column group: a name, a new-flag and its Dingyue_list children, with no table
 * mapping.
 */
package cn.com.elrotor.mobile.wxhn.news.db.dingyue;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅类目: one column type with its columns; not stored.
 */
public class Dingyue_parent {
	private String name;
	private int isNew;
	/**
	 * Starts as an empty list, so getChildList only returns null after setChildList(null).
	 */
	private List<Dingyue_list> childList = new ArrayList<Dingyue_list>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public List<Dingyue_list> getChildList() {
		return childList;
	}

	public void setChildList(List<Dingyue_list> childList) {
		this.childList = childList;
	}
}
