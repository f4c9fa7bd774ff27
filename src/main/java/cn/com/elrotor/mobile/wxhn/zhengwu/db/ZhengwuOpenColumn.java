/*
 * ORMLite row for one open column of the 政务 tab; ZhengwuMainFragment adds a strip entry and a news
 * page for each.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 政务栏目, ordered by orders.
 */
@DatabaseTable
public class ZhengwuOpenColumn {
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * ZhengwuMainFragment keys pages and strip tags by this value and keeps -1 for the focus
	 * entry, so a column needs another value.
	 */
	@DatabaseField
	private int type_id;
	@DatabaseField
	private String classCN;
	@DatabaseField
	private int orders;

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public int getType_id() {
		return type_id;
	}

	public String getClassCN() {
		return classCN;
	}

	public void setClassCN(String classCN) {
		this.classCN = classCN;
	}

	public void setOrders(int orders) {
		this.orders = orders;
	}
}
