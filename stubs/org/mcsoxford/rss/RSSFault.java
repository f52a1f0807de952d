/*
 * Stand-in for the org.mcsoxford.rss library, which no registry reached here serves.
 */
package org.mcsoxford.rss;

/**
 * A fetched body that is not a readable RSS feed.
 */
public class RSSFault extends RuntimeException {

	public RSSFault(Throwable cause) {
		super(cause);
	}
}
