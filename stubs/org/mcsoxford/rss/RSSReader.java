/*
 * Stand-in for the org.mcsoxford.rss library, which no registry reached here serves: a small
 * working RSS 2.0 reader with only the members that Inf'Ovale calls.
 */
package org.mcsoxford.rss;

import android.net.Uri;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Fetches a feed over HTTP and reads its channel's items.
 */
public class RSSReader {

	/**
	 * @throws RSSReaderException when the feed cannot be fetched
	 * @throws RSSFault when the body is not RSS
	 */
	public RSSFeed load(String uri, String encoding) throws RSSReaderException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(uri).openConnection();
			int status = connection.getResponseCode();
			// Any 2xx status passes in this stub, whereas the library accepts only 200 and fails
			// on every other status.
			if (status / 100 != 2)
				throw new RSSReaderException("HTTP " + status + " for " + uri, null);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new InputStreamReader(connection.getInputStream(), encoding));
			return parse(parser);
		} catch (IOException e) {
			throw new RSSReaderException("Cannot fetch " + uri, e);
		} catch (XmlPullParserException e) {
			throw new RSSFault(e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	private RSSFeed parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		RSSFeed feed = null;
		RSSItem item = null;
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			String tag = parser.getName();
			if (event == XmlPullParser.END_TAG && tag.equals("item")) {
				item = null;
			} else if (event != XmlPullParser.START_TAG) {
				continue;
			} else if (tag.equals("channel")) {
				feed = new RSSFeed();
			} else if (tag.equals("item") && feed != null) {
				item = new RSSItem();
				feed.getItems().add(item);
			} else if (item != null && tag.equals("title")) {
				item.title = parser.nextText();
			} else if (item != null && tag.equals("description")) {
				item.description = parser.nextText();
			} else if (item != null && tag.equals("link")) {
				item.link = Uri.parse(parser.nextText().trim());
			} else if (item != null && tag.equals("pubDate")) {
				try {
					item.pubDate = rfc822.parse(parser.nextText().trim());
				} catch (ParseException e) {
					throw new RSSFault(e);
				}
			}
		}
		if (feed == null)
			throw new RSSFault(new XmlPullParserException("No RSS channel"));
		return feed;
	}

	/**
	 * Each load opens and ends its own connection, so nothing is left to release.
	 */
	public void close() {
	}
}
