/*
 * Holds one site's feed settings as a plain mutable value: name, site link, RSS URL, encoding,
 * image id and checked flag. FragmentActus builds one per checked site row. GetRSSFeed reads the
 * RSS link and encoding to load items, and uses the site value to look up the row id that new
 * items are linked to.
 */
package com.bradelix.infovale.rssFragment;

public class MyRSSFeed {

	public static final String TAG = "INFOVALE";
	
	private String rssName;
	private String rssLink;
	private String rssSite;
	private int rssPictId;
	private String rssEncoding;
	private boolean isChecked;
	
	/**
	 * The site comes before the RSS link here, unlike the field order, so a caller that swaps them
	 * stores each value in the wrong field without any error.
	 */
	public MyRSSFeed(String name, String rssSite, String rssLink, String rssEncoding, int rssPictId, boolean checked) {
		this.rssName = name;
		this.rssSite = rssSite;
		this.rssLink = rssLink;
		this.rssEncoding = rssEncoding;
		this.rssPictId = rssPictId;
		setChecked(checked);
	}
		
	public String getRssName() {
		return rssName;
	}

	public void setRssName(String rssName) {
		this.rssName = rssName;
	}

	public String getRssLink() {
		return rssLink;
	}

	public void setRssLink(String rssLink) {
		this.rssLink = rssLink;
	}


	public int getrssPictId()
	{
		return this.rssPictId;
	}

	public void setrssPictId(int rssPictId)
	{
		this.rssPictId = rssPictId;
	}

	public String getRssEncoding() {
		return rssEncoding;
	}

	public void setRssEncoding(String rssEncoding) {
		this.rssEncoding = rssEncoding;
	}

	public String getRssSite() {
		return rssSite;
	}

	public void setRssSite(String rssSite) {
		this.rssSite = rssSite;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
