package com.jaltaren.model;

/**
 * One goods item of a sub-category list (Ac_guang_detail): a goods item with a state, which that
 * screen fills with the discount.
 */
public class GuangBean extends HomeGoodsBean {

	private String state;

	public void setState(String state) {
		this.state = state;
	}

	public String getState() {
		return state;
	}
}
