/*
 * Plain data holder for one shop in a store list: name, icon, address, star rating, average spend
 * and a detail page link.
 */
package com.mirara.creditdiscount.entity;

public class ShopStoreItem {

	public int id;
	public String storeIcon;
	public String title;
	public int star;
	public int consume;
	public String address;
	public String dianpingUrl;
	
	public ShopStoreItem()
	{
		
	}

	/**
	 * Here title comes before storeIcon in the arguments.
	 */
	public ShopStoreItem(int id, String title, String storeIcon, String address,
			int star, int consume,String dianpingUrl) {
		super();
		this.id = id;
		this.title = title;
		this.storeIcon = storeIcon;
		this.address = address;
		this.star = star;
		this.consume = consume;
		this.dianpingUrl = dianpingUrl;
	}
	
	
}
