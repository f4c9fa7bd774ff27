/*
 * Carries one 乡音 banner entry parsed from XY_home.arr; it has no database annotations, so it lives
 * only in memory. Several fields have setters but no getters, so readers of an entry see only DID,
 * title, picture, channel and url.
 */
package cn.com.elrotor.mobile.wxhn.news.db.xiangying;

/**
 * 乡音首页 banner entry, parsed from XY_home.arr; not stored. Url is not sent for heads.
 */
public class XY_home_head {
	private String ID;
	private String DID;
	private String title;
	private String picUrl;
	private String absContent;
	private int isNews;
	private String channel;
	private String classCn;
	/**
	 * No setter writes this field, so on an entry built through the setters getUrl returns null.
	 */
	private String url;

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getDID() {
		return DID;
	}

	public void setDID(String DID) {
		this.DID = DID;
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

	public void setAbsContent(String absContent) {
		this.absContent = absContent;
	}

	public void setIsNews(int isNews) {
		this.isNews = isNews;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setClassCn(String classCn) {
		this.classCn = classCn;
	}

	public String getUrl() {
		return url;
	}
}
