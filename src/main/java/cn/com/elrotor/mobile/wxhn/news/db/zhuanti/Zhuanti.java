/*
 * Stores one 专题 as an ORMLite row keyed by the topic id, with tag and data left as the server's
 * JSON text. Here the id is the topic's own id, so content() includes it: two topics match only
 * when id and every stored text match, while tagList, the parsed form, never takes part.
 */
package cn.com.elrotor.mobile.wxhn.news.db.zhuanti;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;
import java.util.List;

/**
 * 专题, keyed by the topic id. tag and data are the server's JSON texts; tagList holds them parsed
 * and is not stored.
 */
@DatabaseTable
public class Zhuanti {
	@DatabaseField(id = true)
	public int id;
	@DatabaseField
	public String title;
	@DatabaseField
	public String picurl;
	@DatabaseField
	public String descriptions;
	@DatabaseField
	public String url;
	@DatabaseField
	public String tag;
	@DatabaseField
	public String data;
	public List<Zhuanti_tag> tagList;

	/**
	 * Compares the fields in content(), so the sync can tell a parsed row from the stored row at
	 * its place.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Zhuanti && Arrays.equals(content(), ((Zhuanti) o).content());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(content());
	}

	private Object[] content() {
		return new Object[] { id, title, picurl, descriptions, url, tag, data };
	}
}
