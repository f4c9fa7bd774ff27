/*
 * Caches the 乡音 home page as one ORMLite row holding the server's two JSON texts unparsed;
 * XY_home_head and XY_home_item are what they parse into. equals and hashCode both compare only
 * arr and data, so a newly fetched page equals the stored row whenever neither text changed,
 * whatever the id.
 */
package cn.com.elrotor.mobile.wxhn.news.db.xiangying;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

/**
 * 乡音首页: the server's arr (heads) and data (items) JSON texts, one row.
 */
@DatabaseTable
public class XY_home {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String arr;
	@DatabaseField
	private String data;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getArr() {
		return arr;
	}

	public void setArr(String arr) {
		this.arr = arr;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * Compares every stored field but id, so the sync can tell a parsed row from the stored row at
	 * its place.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof XY_home && Arrays.equals(content(), ((XY_home) o).content());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(content());
	}

	private Object[] content() {
		return new Object[] { arr, data };
	}
}
