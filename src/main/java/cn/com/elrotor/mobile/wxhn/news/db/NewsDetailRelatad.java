/*
 * Public-field holder for one related link; it has no table mapping and no equals, so instances
 * compare by identity.
 */
package cn.com.elrotor.mobile.wxhn.news.db;

/**
 * One link of a news detail's relatad text; isAD is 1 when the entry has a type.
 */
public class NewsDetailRelatad {
	public String url;
	public int status;
	public String title;
	public String text;
	public String img;
	public int isAD;
}
