/*
 * Holds one search-result goods item as strings, each set field by field; sold has a setter but no
 * getter, so this class never hands it back.
 */
package com.jaltaren.model;

/**
 * One goods item of a search result (Ac_found_detail).
 */
public class FoundBean {

	private String title;
	private String sold;
	private String pic_path;
	private String price;
	/**
	 * The price with rate is kept apart from the plain price, and both stay as the text they came
	 * in, with no parsing.
	 */
	private String price_with_rate;
	private String discount;
	private String item_id;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSold(String sold) {
		this.sold = sold;
	}

	public void setPic_path(String pic_path) {
		this.pic_path = pic_path;
	}

	public String getPic_path() {
		return pic_path;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice_with_rate(String price_with_rate) {
		this.price_with_rate = price_with_rate;
	}

	public String getPrice_with_rate() {
		return price_with_rate;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getDiscount() {
		return discount;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getItem_id() {
		return item_id;
	}
}
