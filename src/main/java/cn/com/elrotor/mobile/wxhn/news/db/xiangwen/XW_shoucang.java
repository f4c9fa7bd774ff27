/*
 * Holds one saved 乡问 post as an ORMLite row: copy() fills it from an XW_detail, and the getters
 * give the list what it shows. DID holds the post's own id, while id is the row's generated key,
 * so the two are different numbers.
 */
package cn.com.elrotor.mobile.wxhn.news.db.xiangwen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 乡问收藏: a copy of a post's detail, found by the post id in DID.
 */
@DatabaseTable
public class XW_shoucang {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int DID;
	@DatabaseField
	private String isNews;
	@DatabaseField
	private String title;
	@DatabaseField
	private String category;
	@DatabaseField
	private String format_time;
	@DatabaseField
	private String location;
	@DatabaseField
	private String share_desc;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDID() {
		return DID;
	}

	public String getIsNews() {
		return isNews;
	}

	public String getTitle() {
		return title;
	}

	public String getCategory() {
		return category;
	}

	public String getFormat_time() {
		return format_time;
	}

	public String getLocation() {
		return location;
	}

	public String getShare_desc() {
		return share_desc;
	}

	/**
	 * Takes over the post id and the fields a favorites row shows.
	 */
	public void copy(XW_detail detail) {
		// The row's own id is left as it is, so a new object keeps id 0 until the database assigns
		// one on insert.
		DID = detail.getId();
		isNews = detail.getIsNews();
		title = detail.getTitle();
		category = detail.getCategory();
		format_time = detail.getFormat_time();
		location = detail.getLocation();
		share_desc = detail.getShare_desc();
	}
}
