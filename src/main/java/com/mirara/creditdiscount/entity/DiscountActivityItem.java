/*
 * Plain data holder for one bank discount activity: public fields for the activity text and image,
 * the issuing bank, its time range, ratings, and the shop and collection counts. It has an empty
 * constructor and one that sets every field.
 */
package com.mirara.creditdiscount.entity;

public class DiscountActivityItem {

	public int id;
	public String title;
	public String desc;
	public String rule;
	public String imgUrl;
	public String bankName;
	public int bankId;
	public String bankIconUrl;
	public String expireTime;
	public String startTime;
	public String endTime;
	public int star;
	public int score;
	public int collected;
	public String target;
	public String model;
	public int shopCounter;
	public String discountperiod;
	public String province;
	
	public DiscountActivityItem()
	{
		
	}
	
	/**
	 * Parameters don't follow field order: bankIconUrl comes before bankId, model and
	 * discountperiod before shopCounter, and collected and target come last, so callers must match
	 * this order.
	 */
	public DiscountActivityItem(int id, String title, String desc, String rule,
			String imgUrl, String bankName, String bankIconUrl, int bankId,
			String expireTime, String startTime, String endTime, int star,
			int score, String model, String discountperiod, int shopCounter, String province,
			int collected,String target) {
		super();
		this.id = id;
		this.title = title;
		this.desc = desc;
		this.rule = rule;
		this.imgUrl = imgUrl;
		this.bankName = bankName;
		this.bankId = bankId;
		this.bankIconUrl = bankIconUrl;
		this.expireTime = expireTime;
		this.startTime = startTime;
		this.endTime = endTime;
		this.star = star;
		this.score = score;
		this.shopCounter = shopCounter;
		this.model = model;
		this.discountperiod = discountperiod;
		this.province = province;
		this.collected = collected;
		this.target = target;
	}
	
	
	
}
