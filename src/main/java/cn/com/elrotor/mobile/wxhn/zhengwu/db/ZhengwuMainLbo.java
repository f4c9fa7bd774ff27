/*
 * Plain bean for one home-page item, parsed from ZhengwuMain's JSON texts and read by
 * ZhengwuMainAdapter and ZhengwuMainFragment.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.db;

/**
 * One entry of ZhengwuMain's news lists; not stored.
 */
public class ZhengwuMainLbo {
	private int id;
	private int tid;
	private int classId;
	private String title;
	private String url;
	/**
	 * A null or empty pic makes ZhengwuMainAdapter use the text row; any other value selects the
	 * thumbnail row and is loaded as its image.
	 */
	private String pic;
	/**
	 * Passed as is to RelativeDateUtils.formatTimeAgo for the row's time label, so it must be in
	 * the unit that method expects.
	 */
	private long publishTime;
	private String classCn;
	private int isAtlas;
	/**
	 * isDirect and statusdirect have setters only; nothing in this class reads them back.
	 */
	private int isDirect;
	private int statusdirect;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPic() {
		return pic;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public String getClassCn() {
		return classCn;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public void setClassCn(String classCn) {
		this.classCn = classCn;
	}

	public int getIsAtlas() {
		return isAtlas;
	}

	public void setIsAtlas(int isAtlas) {
		this.isAtlas = isAtlas;
	}

	public void setIsDirect(int isDirect) {
		this.isDirect = isDirect;
	}

	public void setStatusdirect(int statusdirect) {
		this.statusdirect = statusdirect;
	}
}
