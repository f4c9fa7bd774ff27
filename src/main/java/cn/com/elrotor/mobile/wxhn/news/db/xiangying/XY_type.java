/*
 * Stores one 乡音 category as an ORMLite row, pairing the server's category id (DID, as text) with
 * its name; the generated id is only the row key.
 */
package cn.com.elrotor.mobile.wxhn.news.db.xiangying;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 乡音类别.
 */
@DatabaseTable
public class XY_type {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String DID;
	@DatabaseField
	private String name;

	public String getDID() {
		return DID;
	}

	public void setDID(String DID) {
		this.DID = DID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
