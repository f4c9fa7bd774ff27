/*
 * ORMLite row for one menu entry, keyed by a generated id. type, icon, url and desc have setters
 * but no getters, so only id, name and isTop can be read back; all six content fields still take
 * part in equals and hashCode.
 */
package cn.com.elrotor.mobile.wxhn.main.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

/**
 * 频道管理 (left menu) entry; isTop tells the top list from the foot list.
 */
@DatabaseTable
public class Main_left {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String name;
	@DatabaseField
	private int type;
	@DatabaseField
	private String icon;
	@DatabaseField
	private String url;
	@DatabaseField
	private String desc;
	/**
	 * This one flag splits the rows into the two lists, so changing it moves an entry from one
	 * list to the other and makes it unequal to its old self.
	 */
	@DatabaseField
	private boolean isTop;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean getIsTop() {
		return isTop;
	}

	public void setIsTop(boolean isTop) {
		this.isTop = isTop;
	}

	/**
	 * Compares every stored field but id, so the sync can tell a parsed row from the stored row at
	 * its place.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Main_left && Arrays.equals(content(), ((Main_left) o).content());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(content());
	}

	/**
	 * Leaving id out lets a parsed entry with id 0 equal its stored copy; two entries that differ
	 * only in isTop are unequal.
	 */
	private Object[] content() {
		return new Object[] { name, type, icon, url, desc, isTop };
	}
}
