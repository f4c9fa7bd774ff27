/*
 * Stores one 乡政 leader as an ORMLite row, keeping the related news as the server's raw JSON in
 * related, beside newsList for the parsed form. equals and hashCode both use content(), which
 * holds every column but the generated id, so a freshly parsed leader equals the stored row with
 * the same data. newsList is not in content(), so two leaders whose lists differ but whose related
 * text matches are equal. The class is Serializable, so a leader can travel whole in an Intent
 * extra.
 */
package cn.com.elrotor.mobile.wxhn.news.db.xiangzheng;

import cn.com.elrotor.mobile.wxhn.news.db.News_list;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 乡政领导. related is the JSON text of the leader's news; newsList holds it parsed and is not stored.
 */
@DatabaseTable
public class XZ_leader implements Serializable {
	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String did;
	@DatabaseField
	private String title;
	@DatabaseField
	private String absContent;
	@DatabaseField
	private String picUrl;
	@DatabaseField
	private String keyWords;
	@DatabaseField
	private String related;
	@DatabaseField
	private String classID;
	/**
	 * Not a column: ORMLite neither saves nor loads it, so a row read from the database starts
	 * with an empty list, never null.
	 */
	public List<News_list> newsList = new ArrayList<News_list>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAbsContent() {
		return absContent;
	}

	public void setAbsContent(String absContent) {
		this.absContent = absContent;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getKeyWords() {
		return keyWords;
	}

	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}

	public String getRelated() {
		return related;
	}

	public void setRelated(String related) {
		this.related = related;
	}

	public String getClassID() {
		return classID;
	}

	public void setClassID(String classID) {
		this.classID = classID;
	}

	/**
	 * Compares every stored field but id, so the sync can tell a parsed row from the stored row at
	 * its place.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof XZ_leader && Arrays.equals(content(), ((XZ_leader) o).content());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(content());
	}

	private Object[] content() {
		return new Object[] { did, title, absContent, picUrl, keyWords, related, classID };
	}
}
