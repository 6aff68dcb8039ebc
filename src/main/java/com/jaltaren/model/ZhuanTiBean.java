/*
 * Holds one topic's fields as strings. Title, pic_s_url, des, addtime and detail_url have getters,
 * while open, showtime, pic_s_type and detail_content are only set.
 */
package com.jaltaren.model;

/**
 * One topic of the topics list (Fragment_zhuanti).
 */
public class ZhuanTiBean {

	private String title;
	private String open;
	private String pic_s_url;
	private String showtime;
	private String des;
	private String addtime;
	private String pic_s_type;
	/**
	 * A topic can hold a page address (detail_url) and a body text (detail_content), but only the
	 * address can be read back through this class.
	 */
	private String detail_url;
	private String detail_content;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public void setPic_s_url(String pic_s_url) {
		this.pic_s_url = pic_s_url;
	}

	public String getPic_s_url() {
		return pic_s_url;
	}

	public void setShowtime(String showtime) {
		this.showtime = showtime;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getDes() {
		return des;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setPic_s_type(String pic_s_type) {
		this.pic_s_type = pic_s_type;
	}

	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}

	public String getDetail_url() {
		return detail_url;
	}

	public void setDetail_content(String detail_content) {
		this.detail_content = detail_content;
	}
}
