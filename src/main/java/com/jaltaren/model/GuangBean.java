package com.jaltaren.model;

/**
 * One goods item of a sub-category list (Ac_guang_detail).
 */
public class GuangBean {

	private String title;
	private String pic_url;
	private String origin_price;
	private String now_price;
	private String url;
	private String soldQuantity;
	private String state;
	private String num_iid;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setOrigin_price(String origin_price) {
		this.origin_price = origin_price;
	}

	public String getOrigin_price() {
		return origin_price;
	}

	public void setNow_price(String now_price) {
		this.now_price = now_price;
	}

	public String getNow_price() {
		return now_price;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSoldQuantity(String soldQuantity) {
		this.soldQuantity = soldQuantity;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getState() {
		return state;
	}

	public void setNum_iid(String num_iid) {
		this.num_iid = num_iid;
	}

	public String getNum_iid() {
		return num_iid;
	}
}
