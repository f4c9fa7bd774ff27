/*
 * ORMLite row for one post, every value kept as a string; wid is the primary key, so the table
 * holds at most one row per post.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 问政新帖, keyed by wid.
 */
@DatabaseTable
public class Wenzheng_item {
	/**
	 * As the id field, wid must be set before the row is stored; creating a second row with an
	 * existing wid fails as a duplicate key, while update or createOrUpdate replaces it.
	 */
	@DatabaseField(id = true)
	private String wid;
	@DatabaseField
	private String gov_id;
	@DatabaseField
	private String type_id;
	@DatabaseField
	private String title;
	/**
	 * hits, replays and likes are counts held as text, so ordering by them in the database
	 * compares characters: "10" comes before "9".
	 */
	@DatabaseField
	private String hits;
	@DatabaseField
	private String replays;
	@DatabaseField
	private String likes;
	@DatabaseField
	private String nickname;
	@DatabaseField
	private String anonymity;
	@DatabaseField
	private String area_id;
	@DatabaseField
	private String create_time;
	@DatabaseField
	private String update_time;
	@DatabaseField
	private String status;
	@DatabaseField
	private String gov_name;
	@DatabaseField
	private String pics;
	@DatabaseField
	private String area_name;
	@DatabaseField
	private String action;
	/**
	 * type_name and area_name are stored beside type_id and area_id; nothing in this class keeps
	 * each pair in step.
	 */
	@DatabaseField
	private String type_name;
	@DatabaseField
	private String tags;

	public void setWid(String wid) {
		this.wid = wid;
	}

	public void setGov_id(String gov_id) {
		this.gov_id = gov_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}

	public void setReplays(String replays) {
		this.replays = replays;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAnonymity(String anonymity) {
		this.anonymity = anonymity;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setGov_name(String gov_name) {
		this.gov_name = gov_name;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
}
