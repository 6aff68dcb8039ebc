/*
 * Holds one goods item as strings, plus the picture width and height inherited from WaterFallItem,
 * which WaterFallCell.startResize scales to its column width. The url, soldQuantity,
 * currentQuantity and total_love_number fields are set here but have no getter.
 */
package com.jaltaren.model;

import com.jaltaren.widget.WaterFallItem;

/**
 * One goods item of the deal lists and the similar-goods waterfall. Its picture size is held by
 * WaterFallItem.
 */
public class HomeGoodsBean extends WaterFallItem {

	private String num_iid;
	private String title;
	private String pic_url;
	private String origin_price;
	private String now_price;
	private String url;
	private String soldQuantity;
	private String discount;
	private String currentQuantity;
	private String total_love_number;

	public void setNum_iid(String num_iid) {
		this.num_iid = num_iid;
	}

	public String getNum_iid() {
		return num_iid;
	}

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

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getDiscount() {
		return discount;
	}

	public void setCurrentQuantity(String currentQuantity) {
		this.currentQuantity = currentQuantity;
	}

	public void setTotal_love_number(String total_love_number) {
		this.total_love_number = total_love_number;
	}

	/**
	 * WaterFallCell.startResize divides by imgwidth (height = imgheight * columnWidth / imgwidth),
	 * so an item shown there needs a nonzero width; for example, 400x600 at a column of 160 gives
	 * a height of 240.
	 */
	public void setImgwidth(int imgwidth) {
		this.imgwidth = imgwidth;
	}

	/**
	 * This is set together with setImgwidth, since the ratio of the two, not their size, decides
	 * the cell's shape.
	 */
	public void setImgheight(int imgheight) {
		this.imgheight = imgheight;
	}
}
