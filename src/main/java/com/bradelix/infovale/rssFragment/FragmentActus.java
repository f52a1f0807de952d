package com.bradelix.infovale.rssFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.bradelix.infovale.DataBaseWrapper;
import com.bradelix.infovale.MySQLDataBase;
import com.bradelix.infovale.PullToRefreshListView;
import com.bradelix.infovale.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the stored RSS items in a pull-to-refresh list. It reloads from the database whenever
 * GetRSSFeed broadcasts REFRESH_MYLIST.
 */
public class FragmentActus extends Fragment implements TaskListener {

	private PullToRefreshListView myList;
	private RSSFeedAdapter adapter;
	private GetRSSFeed feed;
	
	private DataBaseWrapper dbw ;
	private int position = 0;		// position to restore my listView
	private boolean isRefreshing = false;
	
	public static final String TAG = "INFOVALE";
	public static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Link of the first visible item before a refill, used to find the same item in the new list.
	 */
	private String linkOfTop = "";
	
	private BroadcastReceiver myUpdateReceiver;
	
	private static final String HTTP = "http://";
    private static final String HTTPS = "https://";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The instance is retained across configuration changes, so dbw, position and isRefreshing
		// survive. onCreate and onDestroy run once, while onCreateView runs each time the view is
		// rebuilt.
		setRetainInstance(true);
		
		//instance of the DataBaseWrapper
		dbw = new DataBaseWrapper(getActivity());
		
		// This receiver is registered in onResume() and unregistered in onPause(),
		// so it only listens while the fragment is in the foreground.
		myUpdateReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				// First 100 items, the same range that onCreateView loads.
				List<MyRSSItem> list = dbw.getList("0,100");
		    	Log.d(TAG, "LIST SIZE = "+ list.size() +"");
		    	
		    	// true if the adapter already holds items
		    	if (!adapter.isEmpty())	
		    	{ 
		    		// repositioning of my listView
	    			// get the link of the first visible item in the listView (list positions
	    			// count the pull header, adapter positions do not)
	    			linkOfTop = adapter.getItemLink(
	    					Math.max(0, myList.getFirstVisiblePosition() - myList.getHeaderViewsCount()));
	    			// Pixel offset of the first child, so the item keeps its exact place on
	    			// screen. It is 0 when the list has no children yet.
	    			int top = 0; 
	    			View v = myList.getChildAt(0); 
	    			top = (v == null) ? 0 : v.getTop(); 
				
	    			// lock the listView for avoid a blinking effect
	    			myList.setBlockLayoutChildren(true);
				
	    			// search for the old link which was the first of the list;
	    			// stays 0 when it is not found
	    			int itemsAddedBeforeFirstVisible = 0;
	    			// The rank of the old top item in the new list equals the number of items
	    			// inserted above it. For example, 3 new items put the old top at 3. Every item
	    			// must have a non-null link or equals() throws.
	    			for (int i = 0; i < list.size(); i++)
	    			{
	    				// when the old link of the first element
	    				// matches with one in the list, keep the rank
	    				// of this item
	    				if (list.get(i).getItemLink().equals(linkOfTop)){
	    					itemsAddedBeforeFirstVisible = i;
	    					break;
	    				}
	    			}
	    			// then update the list 
	    			adapter.refill(list);
	    			// unlock the listView
	    			myList.setBlockLayoutChildren(false);
	    			// replace the listView at the specific position
	    			myList.setSelectionFromTop(itemsAddedBeforeFirstVisible + myList.getHeaderViewsCount(), top);
	    		} else {
	    			// First load: there are no items yet, so a new adapter is set and no position
	    			// is restored.
	    			adapter = new RSSFeedAdapter(getActivity(), list);    
				     myList.setAdapter(adapter);
	    		}
			}
		};
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
		
		myList = new PullToRefreshListView(getActivity());
		myList.findViewById(R.id.liste);
		myList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Errors are only logged. onRefreshComplete runs as soon as the task is started,
				// not when it ends; progress is shown through onTaskStarted instead.
				try{
					updateRSSFeed();
				}catch (Throwable t) {
					t.printStackTrace();
				}
				myList.onRefreshComplete();
			}
		});
		
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
				openBrowser(getActivity(), adapter.getItemLink(pos));
			}
		});
		
		myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener () {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> a, View v, int pos, long id) {
			    Intent sendIntent = new Intent();
			    sendIntent.setAction(Intent.ACTION_SEND);
			    // Long press shares the item's link as plain text through a chooser. Returning
			    // true consumes the event, so no click follows.
			    sendIntent.putExtra(Intent.EXTRA_TEXT, adapter.getItemLink(pos));
			    sendIntent.setType("text/plain");
			    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
				return true;
			}
		});
		
		
		// When the end of the list is visible, reload with 100 more than currently shown, for
		// example 100 shown gives "0,200". The list is refilled only if the database returned more
		// items, so at the end of the data nothing changes. An empty list also matches (0 + 0 ==
		// 0).
		myList.setOnScrollListener(new AbsListView.OnScrollListener(){

			// called when the scrollView is idle, flinging or touch
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
			}

			// called when there is a scroll action
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// (firstVis + visibleCount == totalItemCount) == true if the end of
				// the list is visible
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					
					// add 100 to the limit value of the getList and refill
					// the listView with the complete list
					// (the articles shown: myList.getCount() would count the pull header too)
					int shown = (myList.getAdapter() == null) ? 0 : adapter.getCount();
					List<MyRSSItem> tempList = dbw.getList("0,"+(shown+100)+"");
					
					// if this list contains more items than the current listView
					// then refill it
					if(tempList.size() > shown){
						
						// No adapter yet, so create one instead of refilling.
						if(myList.getAdapter() == null){
							adapter = new RSSFeedAdapter(
						    		getActivity(), tempList);    
							myList.setAdapter(adapter);    
						} else {
							adapter.refill(tempList);
						}
					}

				}
			}
			
		});
		// isRefreshing outlives the view, so the progress indicator is restored after a rebuild.
		if(isRefreshing)
			getActivity().setProgressBarIndeterminateVisibility(true);
		else
			getActivity().setProgressBarIndeterminateVisibility(false);
		
		// Empty feed table: start the download. The adapter below starts empty and is replaced
		// when the broadcast arrives.
		if(dbw.getRowCount(MySQLDataBase.TABLE_FEED)==0){
			updateRSSFeed();
		}
		
	    adapter = new RSSFeedAdapter(
	    		getActivity(), dbw.getList("0,100"));    
	    myList.setAdapter(adapter); 
	    // Saved in onDestroyView; 0 on first creation.
	    myList.setSelection(position);
	    
		return myList;
	}
	
	/**
	 * Registered only while resumed. A broadcast sent while paused is not received, so the list
	 * keeps its older data until the next refresh or scroll.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//To register our BroadcastReceiver
		getActivity().registerReceiver(myUpdateReceiver, new IntentFilter(GetRSSFeed.REFRESH_MYLIST));
	}
	
	// When this fragment is removed from the layout (screen) the position of
	// the listView is saved, thus it can be restored in the onCreateView()
	// method and calling myListView.setSelection(position) method giving as
	// parameter the position saved
	@Override
	public void onDestroyView() {
		position = myList.getFirstVisiblePosition();
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		//To unregister our BroadcastReceiver
		getActivity().unregisterReceiver(myUpdateReceiver);
	}
	
	@Override
	public void onDestroy() {
		// closing the DataBaseWrapper
		super.onDestroy();
		// Closes the wrapper opened in onCreate, once per retained fragment.
		dbw.closeDataBase();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// store the first visible position of the listView
		// and the refresh state
		outState.putInt("position", myList.getFirstVisiblePosition());
		outState.putBoolean("isRefreshing", isRefreshing);
	}
	  
	
	
	/** updateRSSFeed() method updates the rssFeed of every checked site
	 * stored in the DataBase.
	 * The values for every site (name, site, rss link, encoding, image id)
	 * are stored in a MyRSSFeed object. 
	 * The resulting array is passed to updateRSSFeed(MyRSSFeed... params)
	 */ 
	public void updateRSSFeed() {
		
		// Set before the task starts so the progress indicator survives a view rebuild in the
		// meantime.
		isRefreshing = true;

		// creation of a MyRSSfeed typed object list
		List<MyRSSFeed> myFeed = new ArrayList<MyRSSFeed>();
		// query the DataBase for checked feed and fill a cursor with it
		Cursor cur = dbw.getCheckedSites();
		// moving the cursor to the first entry
		cur.moveToFirst();
		// Columns are read as name, site, rss link, encoding, image id, matching the MyRSSFeed
		// constructor. With zero rows the task still runs, and then only deletes duplicates and
		// broadcasts.
		for(int i = 0; i < cur.getCount(); i++){
			myFeed.add(new MyRSSFeed(cur.getString(0),cur.getString(1),cur.getString(2),cur.getString(3),cur.getInt(4),true));
			// moving the cursor to the next entry
			cur.moveToNext();
		}
		// closing the cursor for preventing from cursor leak
		cur.close();
		
		updateRSSFeed(myFeed.toArray(new MyRSSFeed[myFeed.size()]));
	}
	
	/** updateRSSFeed(MyRSSFeed... params) method creates a new GetRSSFeed instance that will
	 *  updates the RSSFeed.
	 *  First the instance is created and then it is executed with the specific parameters taken in arguments
	 *   
	 *   @param params Array of MyRSSFeedObjects
	 * 
	 */ 
	public void updateRSSFeed(MyRSSFeed... params) {
			
		// A new task each time, because an AsyncTask instance can execute only once.
		feed = new GetRSSFeed(getActivity(),this);
		feed.execute(params);
	}
		
	
	/**
	 * Open a browser chooser to the given link given as parameter
	 * @param context
	 * 			the context of the activity
	 * @param link
	 * 			the url of the article to show
	 */
	public static void openBrowser(Context context, String link){
		
		if (!link.startsWith(HTTP) && !link.startsWith(HTTPS)) {
            link = HTTP + link;
        }
		
		Intent i = 
		    	Intent.createChooser(
		    			new Intent(Intent.ACTION_VIEW, Uri.parse(link))
		    			, "Chose browser");
		context.startActivity(i);
	}
	
	
	/**
	 * Check if the activity has internet connection
	 * @return <b>true</b> if internet connection is available, <b>false</b> otherwise.
	 */
	public boolean checkInternet(){

		// Returns false when detached or when neither wifi nor mobile is connected. Other network
		// types are not checked.
		boolean has = false;
		if (getActivity() != null) {
		    ConnectivityManager connec = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		    NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		    
		    //Si l'une des connexions est connecté > true
		    if( (wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected()) )
		    {
		    	has = true;
			}
		} 	    
	return has;		
	}
	
	/**
	 * getActivity() is checked because the retained fragment may be detached when the task reports
	 * back.
	 */
	public void onTaskStarted() {
		isRefreshing = true;
		if (getActivity() != null)
			getActivity().setProgressBarIndeterminateVisibility(true);
	}

	
	public void onTaskFinished() {
		isRefreshing = false;
		if (getActivity() != null)
			getActivity().setProgressBarIndeterminateVisibility(false);
	}
	
	
}
