/*
 * Plain holder with a get/set pair for each of the four fields of a lookup answer. It carries no
 * ORMLite annotations, so nothing here maps it to a table.
 */
package cn.com.elrotor.mobile.wxhn.main.db;

/**
 * 口令 (short code) lookup result; not stored. type 1 opens url.
 */
public class CodeXhn {
	/**
	 * Nothing in this class checks type; callers branch on it.
	 */
	private int type;
	private String title;
	private String desc;
	private String url;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
