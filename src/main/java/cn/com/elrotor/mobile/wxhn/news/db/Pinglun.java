/*
 * Public-field holder for one reply, with no table mapping and no equals.
 */
package cn.com.elrotor.mobile.wxhn.news.db;

/**
 * 一条回帖 of a comment list; not stored.
 */
public class Pinglun {
	public String tid;
	public String content;
	public long dateline;
	public String author;
	public String authorid;
	public String avatar;
}
