/*
 * Stand-in for the org.mcsoxford.rss library, which no registry reached here serves.
 */
package org.mcsoxford.rss;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed's channel: its items in document order.
 */
public class RSSFeed {

	private final List<RSSItem> items = new ArrayList<RSSItem>();

	public List<RSSItem> getItems() {
		return items;
	}
}
