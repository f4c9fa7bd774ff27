/*
 * ORMLite row for one subscribable column, with private fields behind getters and setters. The key
 * classid is set by the caller, not generated. Only the server-side fields enter content(), so
 * equals and hashCode ignore the user's own choices.
 */
package cn.com.elrotor.mobile.wxhn.news.db.dingyue;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 订阅栏目, keyed by the server's classid. noLogin 1 means subscribed (shown), flag 1 marks a fixed
 * default column, dingyue_orders is the user's order and orders the server's.
 */
@DatabaseTable
public class Dingyue_list implements Serializable {
	/**
	 * Fixed so a serialized column stays readable while the class keeps its shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * id = true makes the server's classid the primary key, so each column has at most one stored
	 * row, and the key is also compared in content().
	 */
	@DatabaseField(id = true)
	private int classid;
	@DatabaseField
	private String type;
	@DatabaseField
	private String title;
	@DatabaseField
	private String lbo;
	@DatabaseField
	private String image;
	@DatabaseField
	private int orders;
	@DatabaseField
	private int flag;
	/**
	 * defult is one of the compared server fields.
	 */
	@DatabaseField
	private int defult;
	@DatabaseField
	private int isArea;
	@DatabaseField
	private int noLogin;
	/**
	 * The user's order is kept apart from orders, so reordering never changes the server's value.
	 */
	@DatabaseField
	private int dingyue_orders;
	@DatabaseField
	private int isNew;

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLbo() {
		return lbo;
	}

	public void setLbo(String lbo) {
		this.lbo = lbo;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getOrders() {
		return orders;
	}

	public void setOrders(int orders) {
		this.orders = orders;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getDefult() {
		return defult;
	}

	public void setDefult(int defult) {
		this.defult = defult;
	}

	public int getIsArea() {
		return isArea;
	}

	public void setIsArea(int isArea) {
		this.isArea = isArea;
	}

	public int getNoLogin() {
		return noLogin;
	}

	public void setNoLogin(int noLogin) {
		this.noLogin = noLogin;
	}

	public int getDingyue_orders() {
		return dingyue_orders;
	}

	public void setDingyue_orders(int dingyue_orders) {
		this.dingyue_orders = dingyue_orders;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	/**
	 * Compares the fields in content(), so the sync can tell a parsed row from the stored row at
	 * its place. Only the server's values count: noLogin, dingyue_orders, isNew and isArea are kept
	 * from the stored row.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Dingyue_list && Arrays.equals(content(), ((Dingyue_list) o).content());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(content());
	}

	/**
	 * Example: a stored row with noLogin 1 and dingyue_orders 5 equals a parsed row with noLogin 0
	 * and dingyue_orders 0 when the eight listed fields match. Subscribing or reordering therefore
	 * never makes the two compare unequal.
	 */
	private Object[] content() {
		return new Object[] { classid, type, title, lbo, image, orders, flag, defult };
	}
}
