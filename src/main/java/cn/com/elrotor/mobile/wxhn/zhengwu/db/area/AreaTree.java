/*
 * ORMLite row for one node of the area tree, linked to its parent through pid and compared by
 * value.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.db.area;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

/**
 * 地区结构: one node of the area tree, keyed by its id; pid is the parent's id.
 */
@DatabaseTable
public class AreaTree {
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String level;
	@DatabaseField
	private String title;
	@DatabaseField
	private int pid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	/**
	 * Compares the fields in content(), so the sync can tell a parsed row from the stored row at
	 * its place.
	 */
	@Override
	public boolean equals(Object o) {
		// Example: two nodes with id 3 and pid 1 but different titles are unequal; Arrays.equals
		// compares element by element, treats two null levels or titles as equal, and compares the
		// boxed ints by value.
		return o instanceof AreaTree && Arrays.equals(content(), ((AreaTree) o).content());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(content());
	}

	private Object[] content() {
		return new Object[] { id, level, title, pid };
	}
}
