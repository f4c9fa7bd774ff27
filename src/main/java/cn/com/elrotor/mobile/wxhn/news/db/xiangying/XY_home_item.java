/*
 * Carries one 乡音 home item parsed from XY_home.data; it has no database annotations, so it lives
 * only in memory. realID, url and type have setters but no getters, so code reading an item sees
 * only title, picture, abstract and channel.
 */
package cn.com.elrotor.mobile.wxhn.news.db.xiangying;

/**
 * 乡音首页 item, parsed from XY_home.data; not stored.
 */
public class XY_home_item {
	private String realID;
	private String title;
	private String picUrl;
	private String absContent;
	private String url;
	private int type;
	private String channel;

	public void setRealID(String realID) {
		this.realID = realID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getAbsContent() {
		return absContent;
	}

	public void setAbsContent(String absContent) {
		this.absContent = absContent;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
