/*
 * Builds the suggestion list shown under the search field from three sources: a Google suggest
 * request, matching bookmarks and matching history rows. updateSuggestList records the latest
 * input and, if no worker is running, starts a background thread. That thread queries all three
 * sources, merges them, sorts them by address length and prunes them, then posts the list to the
 * handler's thread to refill the adapter. The thread repeats until the input it just handled is
 * still the latest, so typing during a fetch is picked up without a second worker. After
 * construction, m_curInput and m_readyToUpadate are read and written only through synchronized
 * methods.
 */
package com.zendelor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

class SuggestHelper {
 	private BookmarkDatabaseHelper m_bmHelper;
 	private HistoryDatabaseHelper m_hisHelper;
 	private SuggestListAdapter m_adapter;
 	private ListView m_suggestListView;
 	private boolean m_readyToUpadate;
 	private String m_curInput;
 	
 	/**
 	 * This is static so the static getGoogleSuggestList can use it. It comes from the locale
 	 * language, falling back to "en" when empty, and each new SuggestHelper overwrites it.
 	 */
 	private static String m_lang; 
 	
 	/**
 	 * Four items from each of the three sources give at most twelve before pruning, which matches
 	 * the overall limit.
 	 */
 	private static final int LIST_ALL_MAX_SIZE = 12;
 	private static final int LIST_GOOGLE_SUGGEST_MAX_SIZE = 4;
 	private static final int LIST_BOOKMARK_MAX_SIZE = 4;
 	private static final int LIST_HISTORY_MAX_SIZE = 4;
 	
 	Handler m_handler;
 	
 	SuggestHelper(ExsoulActivity activity, SearchHeader sh){
 		m_adapter = new SuggestListAdapter(activity, new ArrayList<SuggestionItem>(LIST_ALL_MAX_SIZE), sh);
 		m_suggestListView = createSuggestListView(activity, sh, m_adapter);
 		m_bmHelper = new BookmarkDatabaseHelper(activity);
 		m_hisHelper = new HistoryDatabaseHelper(activity);
 		m_readyToUpadate = true;
 		// new Handler() binds to the constructing thread's looper, so posted list updates run on
 		// the thread that built this helper.
 		m_handler = new Handler();
 		m_curInput = "";
 		m_lang = activity.getResources().getConfiguration().locale.getLanguage();
 		if( m_lang == null || m_lang.length() <= 0 ){
 			m_lang = "en";
 		}
 	}
 	
 	private static void addAllToList(ArrayList dst, ArrayList src){
 		int n = src.size();
 		for( int i = 0; i < n; i++ ){
 			dst.add(src.get(i));
 		}
 	}
 	
 	private void addAllToListAdapter(ArrayList src){
 		int n = src.size();
 		for( int i = 0; i < n; i++ ){
 			m_adapter.add(src.get(i));
 		}
 	}
 	
 	private static ListView createSuggestListView(ExsoulActivity activity, SearchHeader sh, SuggestListAdapter adapter) {
 		ListView sugV = new ListView(activity);
  		sugV.setAdapter(adapter);
  		sugV.setDivider(null);
  		sugV.setDividerHeight(0);
  		sugV.setVerticalFadingEdgeEnabled(false);
  		sugV.setOnItemClickListener(new SuggestItemClickListener(activity, sh));
  		return sugV;
  	}
  	
  	private static String getBookmarkSuggestQuery(String input) {
  		if( input == null ){
  			input = "";
  		}
  		// quotes are doubled so the input stays inside the SQL string literals
  		String tmpInput = input.replace("http://", "").replace("https://", "").replace("'", "''");
  		
  		String h0 = "http://";
  		String h1 = h0 + "www.";
  		
  		String h2 = "https://";
  		String h3 = h2 + "www.";
  		
  		String h4 = h0 + tmpInput;
  		String h5 = h1 + tmpInput;
  		String h6 = h2 + tmpInput;
  		String h7 = h3 + tmpInput;
  		String h8 = "%." + tmpInput;
  		
        return " SELECT bTitle ,bUrl FROM BookmarkTable WHERE bUrl like '" + h4 + "%' OR bUrl like '" + h5 + "%' OR bUrl like '" +h6+ "%' OR bUrl like '" +h7+ "%' OR bUrl like '" +h8+ "%'"+ 
        		" OR bTitle like '"+ tmpInput +"%' OR bTitle like '% " + tmpInput + "%' limit " + LIST_BOOKMARK_MAX_SIZE + ";";
    }
	
	/**
	 * Uses the same matching as the bookmark query, with the most recent hDate first.
	 */
	private static String getHistorySuggestQuery(String input) {
		if( input == null ){
			input = "";
  		}
		
  		// quotes are doubled so the input stays inside the SQL string literals
  		String tmpInput = input.replace("http://", "").replace("https://", "").replace("'", "''");
  		
  		String h0 = "http://";
  		String h1 = h0 + "www.";
  		
  		String h2 = "https://";
  		String h3 = h2 + "www.";
  		
  		String h4 = h0 + tmpInput;
  		String h5 = h1 + tmpInput;
  		String h6 = h2 + tmpInput;
  		String h7 = h3 + tmpInput;
  		String h8 = "%." + tmpInput;
  		
        return " SELECT hTitle ,hUrl FROM HistoryTable WHERE hUrl like '" + h4 + "%' OR hUrl like '" + h5 + "%' OR hUrl like '" +h6+ "%' OR hUrl like '" +h7+ "%' OR hUrl like '" +h8+"%'"+
        		" OR hTitle like '"+ tmpInput +"%' OR hTitle like '% " + tmpInput + "%' order by hDate desc limit " + LIST_HISTORY_MAX_SIZE + ";";
    }
	
	/**
	 * Sends the input to Google's suggest endpoint and expects a JSON array whose second element
	 * holds the suggestion strings. It keeps at most four of them, each as a GOOGLE item with an
	 * empty address. Network errors, timeouts (2000 ms connect, 4000 ms read), a non-200 status or
	 * bad JSON all return whatever was collected so far, possibly nothing.
	 */
	private static ArrayList getGoogleSuggestList(String input) {
		ArrayList List = new ArrayList(LIST_GOOGLE_SUGGEST_MAX_SIZE);
		if( input == null || input.length() <= 0 ){
			return List;
		}
		
		List<NameValuePair> params= new ArrayList<NameValuePair>(3);
	    params.add(new BasicNameValuePair("hl", m_lang));
	    params.add(new BasicNameValuePair("client", "android"));
	    params.add(new BasicNameValuePair("q", input));
	    String googleSuggestUrlStr = "http://www.google.com/complete/search?"+URLEncodedUtils.format(params, "UTF-8");
	    
	    HttpGet getRequest = new HttpGet(googleSuggestUrlStr);
  
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpParams clientParam = httpclient.getParams();
	    HttpConnectionParams.setConnectionTimeout(clientParam, 2000);
	    HttpConnectionParams.setSoTimeout(clientParam, 4000);
	    
	    try {
	    	HttpResponse httpResponse = httpclient.execute(getRequest);
	    	if( httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ){
		    	HttpEntity httpEntity = httpResponse.getEntity();
		    	String returned = EntityUtils.toString(httpEntity);  
		    	httpEntity.consumeContent();
		    	JSONArray jArray = new JSONArray(returned);
		    	jArray = jArray.getJSONArray(1);
		    	
		    	int n = jArray.length();
		    	for( int i = 0; i < n; i++ ){
		    		if( i >= LIST_GOOGLE_SUGGEST_MAX_SIZE ){
		    			break;
		    		}
		    		String title = jArray.getString(i);
		    		if( !title.startsWith("http //") ){
		    			List.add(new SuggestionItem(SuggestionItem.GOOGLE, title, ""));
		    		}
		    	}
	    	}
	    } 
	    catch (Exception e) {
	    }
	    finally{
	    	// When HttpClient instance is no longer needed,
	    	// shut down the connection manager to ensure
	    	// immediate deallocation of all system resources
	    	httpclient.getConnectionManager().shutdown();	
	    }
	    
	    return List;
	}
	
	synchronized final String getCurrentInput(){
		return m_curInput;
	}
		
	/**
	 * Turns each row's first two columns into items of the given type, up to listMaxNum. Empty
	 * input or a database that fails to open gives an empty list, and a query that throws keeps
	 * the rows already read.
	 */
	private static ArrayList getListFromDB(String input, int type, int listMaxNum, String query, SQLiteOpenHelper dbHelper) {
		ArrayList List = new ArrayList(listMaxNum);
		if( input == null || input.length() <= 0 ){
			return List;
		}
		
		SQLiteDatabase db = null;
		
		try{
			db = dbHelper.getReadableDatabase();
		}
		catch(Exception e){
			return List;
		}
		
		try{
	        Cursor c = db.rawQuery(query, null);
	        // On an empty cursor the count is 0, so the loop never reads the unpositioned row.
	        c.moveToFirst();       
	        
	        int n = c.getCount();
		    	for( int i = 0; i < n; i++ ){
		    		if( i >= listMaxNum ){
		    			break;
		    		}
		    		List.add(new SuggestionItem(type, c.getString(0), c.getString(1)));
		    		c.moveToNext();
		    }
		    
	        c.close();
	    }
	    catch (Exception e){
	    }
	    finally {
	    	db.close();
	    }
		return List;
  }
  
  private synchronized boolean getReadyToUpdate() {
	return m_readyToUpadate;
  }
  
  /**
   * Runs on the worker thread. Google items are appended first, then bookmarks, then history, and
   * this order matters after sorting.
   */
  final ArrayList getUpdatedSuggestList(String input){
	ArrayList List = new ArrayList(LIST_ALL_MAX_SIZE);
  	if( input.length() > 0 ){
  		ArrayList bmList = getListFromDB(input, SuggestionItem.BOOKMARK, LIST_BOOKMARK_MAX_SIZE, getBookmarkSuggestQuery(input), m_bmHelper);
	  	ArrayList hisList = getListFromDB(input, SuggestionItem.HISTORY, LIST_HISTORY_MAX_SIZE, getHistorySuggestQuery(input), m_hisHelper);
	  	ArrayList googleList = getGoogleSuggestList(input);
	  	addAllToList(List, googleList);
	  	addAllToList(List, bmList);
	  	addAllToList(List, hisList);
	  	
	  	// Collections.sort is stable, so items with equal address lengths keep the Google,
	  	// bookmark, history order. Google items have empty addresses and therefore lead.
	  	Collections.sort(List, new SuggestionItemComparator());
	  	List = removeUnnecessaryItem(List, input);
  	}
  	return List;
  }
  
  private static ArrayList removeUnnecessaryItem(ArrayList list, String input) {
  	ArrayList ret = new ArrayList(LIST_ALL_MAX_SIZE);
  	int lastIndex = list.size();
  	if( lastIndex > LIST_ALL_MAX_SIZE ){
		lastIndex = LIST_ALL_MAX_SIZE;
  	}
  	int i = 0;
  	while( i < lastIndex ){
  		SuggestionItem suggestItem = ((SuggestionItem)list.get(i));
  		
  		boolean isInputHTTP = input.startsWith("http://") || input.startsWith("https://");
  		boolean sameAsInput = isInputHTTP && suggestItem.getUrl().equals(input);
  		
  		if( i == 0 ){
		  	if( !sameAsInput ){
		  		ret.add(suggestItem);
		  	}
		  	++i;
  		}
  		else{
  			if(  (suggestItem.getUrl().equals("") || !suggestItem.getUrl().equals(((SuggestionItem)list.get(i-1)).getUrl())) && !sameAsInput ){
  				ret.add(suggestItem);
  			}
  			++i;
  		}
  	}
  	return ret;
  }
  
  private synchronized void setCurrentInput(String input){
	  m_curInput = input;
  }
  final synchronized void setReadytoUpdate(boolean r) {
	  m_readyToUpadate = r;
  }
  // The worker ends only while its input is still the latest. Checked and set under one lock, so
  // input typed at that moment either starts a new worker or is taken by this one.
  final synchronized boolean setReadyIfCurrent(String input) {
	  if( !m_curInput.equals(input) ){
		  return false;
	  }
	  m_readyToUpadate = true;
	  return true;
  }
  
  /**
   * Runs on the handler's thread and replaces the adapter contents with the new list, or empties
   * it.
   */
  final void updateList(ArrayList list){
	  m_adapter.clear();
	  if( list.size() > 0 ){
		  addAllToListAdapter(list);
	  }
	  m_adapter.notifyDataSetChanged();
  }
  public void clearList(){
	  m_adapter.clear();
	  m_adapter.notifyDataSetChanged();
  }
  
  public ListView getListView(){
	  return m_suggestListView;
  }
  
  /**
   * The input is stored before readiness is checked, so a running worker's final setReadyIfCurrent
   * sees the change and loops again. Clearing the flag means later calls made while this worker
   * runs only update the input.
   */
  public void updateSuggestList(String input) {
		if( input == null ){
			input = "";
		}
		setCurrentInput(input);
		if( getReadyToUpdate() ){
			setReadytoUpdate(false);
			new Thread(new Runnable(){
				public void run(){
					String input;
					// Each pass fetches for the newest input and posts its list. Lists for inputs
					// that were overtaken are still posted before the next pass replaces them.
					do{
						input = getCurrentInput();
						final ArrayList list = getUpdatedSuggestList(input);
						m_handler.post(new Runnable(){
							public void run(){
								updateList(list);
							}
				        });
					}while( !setReadyIfCurrent(input) );
				}
			}).start();
			
		}
	}
}
