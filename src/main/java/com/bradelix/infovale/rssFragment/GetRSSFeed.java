package com.bradelix.infovale.rssFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bradelix.infovale.DataBaseWrapper;

import org.mcsoxford.rss.RSSFault;
import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSReader;
import org.mcsoxford.rss.RSSReaderException;

/**
 * Downloads each given feed in the background, stores its items and then broadcasts
 * REFRESH_MYLIST.
 */
public class GetRSSFeed extends AsyncTask<MyRSSFeed, MyRSSFeed, Void>{


	public static final String TAG = "INFOVALE";
	private final TaskListener listener;
	Intent intent;
	/**
	 * Any failure sets this to false. message keeps only the last failure, so a single toast
	 * appears however many feeds failed.
	 */
	boolean loadingSuccess = true;
	String message = "";
	Activity activity;
	
	public static final String REFRESH_MYLIST = "Refresh_my_list";
	
	public GetRSSFeed(Activity activity, TaskListener listener) {
		this.listener = listener;
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		listener.onTaskStarted();
		intent = new Intent(REFRESH_MYLIST);
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		// The broadcast below is sent even after a failure, so the list reloads whatever was
		// stored.
		if(!loadingSuccess){
			Toast.makeText(activity, message,Toast.LENGTH_LONG).show();
		}
		
		listener.onTaskFinished();
		// send the broadcast to refresh the listView
		activity.sendBroadcast(intent);

	}
	
	@Override
	protected void onProgressUpdate(MyRSSFeed... values) {

		super.onProgressUpdate(values);
	}

	/**
	 * Uses its own wrapper on the worker thread. Duplicates are deleted once, after all feeds are
	 * inserted.
	 */
	@Override
	protected Void doInBackground(MyRSSFeed... params) {
		// Updates the DataBase with new RSS items of each
		// RSSFeed given as parameter of the doInBackground
		
		RSSFeed feed;
		RSSReader reader = new RSSReader();
		
		// Instantiate the DataBaseWrapper class for inserting data into the DataBase
		DataBaseWrapper dbw = new DataBaseWrapper(activity);
		
		for (MyRSSFeed p : params) {
			// An empty link skips the feed. A null link throws here, outside the try.
			if (!p.getRssLink().equals("")) {
				// Each feed has its own try, so one failure does not stop the rest.
				try {
					// reader.load() method loads an RSSFeed from the link
					// stored in the rssLink attribute of this object
					feed = reader.load(p.getRssLink(),p.getRssEncoding());
					// the insertListToDB(RSSFeed param1, int param2) method inserts the items
					// (contained inside the param1) into the DataBase with param2 acts as
					// a reference for the link between the Site and the Feeds
					dbw.insertListToDB(feed, dbw.getSiteID(p.getRssSite()));
				} catch (RSSReaderException e) {
					loadingSuccess = false;
					message = "Une erreur s'est produite pendant le chargement de " + p.getRssName();
					e.printStackTrace();
				} catch (RSSFault s){
					loadingSuccess = false;
					message = "Le chargement a échoué";
					s.printStackTrace();
				} catch (Throwable t) {
					loadingSuccess = false;
					message = "Une erreur s'est produite pendant le chargement de " + p.getRssName();
					t.printStackTrace();
				}
			} 
		}
		// closing the RSSReader
		reader.close();
		// deleting all duplicates from the DataBase
		dbw.deleteDuplicate();
		// closing the DataBaseWrapper
		dbw.closeDataBase();

		return null;
	}

}
