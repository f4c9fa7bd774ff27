/*
 * ORMLite row holding the home page's two JSON texts, which ZhengwuMainFragment turns into item
 * lists through ZhengwuMainLoader.parseZhengwuMainLbos.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 政务首页: one row (id 0) holding the news and news_top JSON texts.
 */
@DatabaseTable
public class ZhengwuMain {
	/**
	 * Assigned, not generated: setId must run before saving, and every save with the same id
	 * targets the same row.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String news;
	@DatabaseField
	private String news_top;

	public void setId(int id) {
		this.id = id;
	}

	public void setNews(String news) {
		this.news = news;
	}

	public String getNews() {
		return news;
	}

	public String getNews_top() {
		return news_top;
	}

	public void setNews_top(String news_top) {
		this.news_top = news_top;
	}
}
