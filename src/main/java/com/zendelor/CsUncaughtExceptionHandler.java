/*
 * Records a crashing exception's stack trace in a private app file, then passes the crash to the
 * handler that was the default before this one. uncaughtException writes that file through the
 * static context set by the constructor. SendBugReport, given an Activity, checks for the file and
 * starts a background thread that runs PostReport and then deletes it. PostReport sends the app
 * version, OS release, default locale and file text as one form POST.
 */
package com.zendelor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CsUncaughtExceptionHandler implements UncaughtExceptionHandler {
	
	private static final String BUG_FILE = "BugReport";
	private static final UncaughtExceptionHandler sDefaultHandler; 
	private static Context sContext;
	static {
		sContext = null;
		// Captured once, when the class is initialized, which is before any instance can be
		// constructed and installed, so it holds whichever default handler existed at that moment.
		sDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		
	}
	public CsUncaughtExceptionHandler(Context aContext)
	{
		// The field is static, so the most recently constructed handler's context is the one
		// uncaughtException writes with.
		sContext = aContext;
	}
	
	static void PostReport(Activity aContext, File aReport )
	{
		String versionName = "";
		try {
			PackageManager pm = aContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo("com.zendelor", PackageManager.GET_META_DATA);
			if (pi != null)
			{
				versionName = pi.versionName;
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new FileReader(aReport));
			for (;;)
			{
				String str = br.readLine();
				if (str == null)
					break;
				sb.append(str).append("\n");
			}
			br.close();
			// An empty report means nothing to send, so the method returns before any network
			// work. If reading throws, the exception is printed and whatever text was read is
			// still posted.
			if (sb.toString().length() == 0)
				return;
		} 
		catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams hparam = httpclient.getParams(); 
			// Both the connect and read timeouts are 10000 ms, which bounds how long the
			// background thread can block.
			HttpConnectionParams.setConnectionTimeout(hparam, 10000); 
			HttpConnectionParams.setSoTimeout(hparam, 10000);
			String url = "http://crash-reports.example/cgi-bin/report.cgi";
			HttpPost httppost = new HttpPost(url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			   
			nameValuePairs.add(new BasicNameValuePair("exver", versionName));
			nameValuePairs.add(new BasicNameValuePair("osver", Build.VERSION.RELEASE));
			nameValuePairs.add(new BasicNameValuePair("st", sb.toString()));
			nameValuePairs.add(new BasicNameValuePair("locale", Locale.getDefault().toString()));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			httpclient.execute(httppost);
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
		}
	}
	public static void SendBugReport(Activity aContext)
	{
		final File f = aContext.getFileStreamPath(BUG_FILE);
		if (f.exists())
		{
			final Activity activity = aContext;
			new Thread(
				new Runnable()
				{
					@Override
					public void run() {
						try {
							// The delete runs once PostReport returns. PostReport swallows upload
							// errors, so a failed send still deletes the report.
							PostReport(activity, f);
							f.delete();
						} catch (Exception e) {
						}
					}
				}
			).start();
		}
	}
	
	@Override
	public void uncaughtException(Thread aThread, Throwable aEx) {
		PrintWriter pw = null;
		try {
			try {
				// MODE_PRIVATE replaces any earlier file, so only the latest crash's trace is
				// kept.
				pw = new PrintWriter(sContext.openFileOutput(BUG_FILE, Context.MODE_PRIVATE));
				aEx.printStackTrace(pw);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		finally
		{
			if (pw != null)
				pw.close();
		}
		
		
		// Delegation happens only after the finally block has closed the writer, so the trace is
		// flushed to the file before the default handler carries on with the crash.
		sDefaultHandler.uncaughtException(aThread, aEx);
	}
}
