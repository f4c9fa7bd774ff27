/*
 * Records whether the user liked a 乡音 item; id is the item id itself rather than a generated key,
 * so one row stands for one item.
 */
package cn.com.elrotor.mobile.wxhn.news.db.xiangying;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 乡音点赞, keyed by the item id.
 */
@DatabaseTable
public class XY_zan {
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
