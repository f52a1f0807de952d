package com.bradelix.infovale.rssFragment;

import java.util.Date;

/**
 * One article read from Table_Feed, with the image of the site it comes from.
 */
public class MyRSSItem {

	private String itemTitle;
	private String itemDesc;
	private String itemLink;
	private Date itemDate;
	private int itemImgID;

	public MyRSSItem(String title, String desc, String link, Date date, int imgID) {
		this.itemTitle = title;
		this.itemDesc = desc;
		this.itemLink = link;
		this.itemDate = date;
		this.itemImgID = imgID;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public String getItemDesc() {
		return itemDesc;
	}

	public String getItemLink() {
		return itemLink;
	}

	public Date getItemDate() {
		return itemDate;
	}

	public int getItemImgID() {
		return itemImgID;
	}
}
