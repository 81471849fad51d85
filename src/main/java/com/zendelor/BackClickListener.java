/*
 * A click listener that closes the given activity with RESULT_OK, a NEW_WINDOW extra of false and
 * an empty URL_TO_LOAD extra.
 */
package com.zendelor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class BackClickListener implements View.OnClickListener {

	public BackClickListener(Activity activity) {
		m_activity = activity;
	}

	public void onClick(View v) {
		Intent i = new Intent();
		i.putExtra("NEW_WINDOW", false);
		i.putExtra("URL_TO_LOAD", "");
		m_activity.setResult(Activity.RESULT_OK, i);
		m_activity.finish();
	}

	private Activity m_activity;
}
