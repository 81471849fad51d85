/*
 * Records one visit in the history database on a worker thread. If a row already exists for the
 * title and URL it gets the new date; otherwise a new row is added. A negative count or any
 * exception ends the run, with the database closed first. If the database cannot be opened,
 * nothing is recorded.
 */
package com.zendelor;

import android.database.sqlite.SQLiteDatabase;

class WebPage$HistoryRunnable implements Runnable
{
	public WebPage$HistoryRunnable(WebPage webpage, String title, String url, String date)
	{
		super();
		webPage = webpage;
		m_title = title;
		m_url = url;
		m_date = date;
	}

	private String m_date;

	final WebPage webPage;

	private String m_title;

	private String m_url;	
	
   @Override
   public void run() 
   {
  	  HistoryDatabaseHelper mDBHelper = new HistoryDatabaseHelper(webPage.m_activity);
  	  SQLiteDatabase db = null;
 		try 
 		{
 			db = mDBHelper.getWritableDatabase();
 		} 
 		catch (Exception e) 
 		{
 			return;
 		}
		try 
		{
			int count = mDBHelper.getHistoryCnt(db, m_title, m_url);

			if (count < 0) 
			{
				db.close();
				return;
			}
			
			// The lookup uses both title and URL, but the update passes only the URL and date.
			if (count > 0) 
			{
				mDBHelper.updateHistory(db, m_url, m_date);
			} 
			else
			{
				mDBHelper.addHistory(db, m_title, m_url, m_date);
			}
		} 
		catch (Exception e) 
		{
			db.close();
			return;
		}

		db.close();  	  
    }	
}
