/*
 * Stand-in for the org.mcsoxford.rss library, which no registry reached here serves.
 */
package org.mcsoxford.rss;

/**
 * A feed could not be fetched: no such host, no connection or an HTTP error status.
 */
public class RSSReaderException extends Exception {

	public RSSReaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
