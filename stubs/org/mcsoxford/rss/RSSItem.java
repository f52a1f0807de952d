/*
 * Stand-in for the org.mcsoxford.rss library, which no registry reached here serves.
 */
package org.mcsoxford.rss;

import android.net.Uri;

import java.util.Date;

/**
 * One item of a feed; a field the item lacks is null.
 */
public class RSSItem {

	String title;
	String description;
	Uri link;
	Date pubDate;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public Uri getLink() {
		return link;
	}

	public Date getPubDate() {
		return pubDate;
	}
}
