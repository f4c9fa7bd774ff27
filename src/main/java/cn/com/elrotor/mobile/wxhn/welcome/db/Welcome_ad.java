/*
 * One launch-screen ad row, stored by ORMLite: image URL, link URL, the int fields type, direct
 * and banner, and width and height. ID is generated by the database on insert.
 */
package cn.com.elrotor.mobile.wxhn.welcome.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 启动页广告. hasShow is set once the ad has been shown.
 */
@DatabaseTable
public class Welcome_ad {
	@DatabaseField(generatedId = true)
	public int ID;
	@DatabaseField
	public String ImageUrl;
	@DatabaseField
	public String url;
	@DatabaseField
	public int type;
	@DatabaseField
	public int direct;
	@DatabaseField
	public int banner;
	@DatabaseField
	public int width;
	@DatabaseField
	public int height;
	@DatabaseField
	public boolean hasShow;
}
