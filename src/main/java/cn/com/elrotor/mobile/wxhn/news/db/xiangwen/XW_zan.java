/*
 * Records whether the user liked a 乡问 post; id is the post id itself, not a generated key, so
 * there is one row per post.
 */
package cn.com.elrotor.mobile.wxhn.news.db.xiangwen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 乡问点赞, keyed by the post id.
 */
@DatabaseTable
public class XW_zan {
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private boolean isZan;

	public void setId(int id) {
		this.id = id;
	}

	public boolean isZan() {
		return isZan;
	}

	public void setIsZan(boolean isZan) {
		this.isZan = isZan;
	}
}
