/*
 * Handles the dialog's OK button. It saves or deletes the entry through SpeedDial, updates the web
 * page's list of dials to draw, reloads the home pages when something changed, and dismisses the
 * dialog in every case.
 */
package com.zendelor;

import android.view.View;

class SpeedDialDialogOKClickListener implements android.view.View.OnClickListener {
	final SpeedDialDialog dialog;
	SpeedDialDialogOKClickListener(SpeedDialDialog d){
		dialog = d;
	}

	public void onClick(View view) {
		String newUrl = "";
		if( dialog.m_type == SpeedDialDialog.TYPE_ADD || dialog.m_type == SpeedDialDialog.TYPE_EDIT ) {
			String url = dialog.m_urlEditText.getText().toString();
			newUrl = SpeedDial.updateSpeedDial(dialog.m_activity, dialog.m_nameEditText.getText().toString(), url, dialog.m_sdt);
			
			// An empty result from SpeedDial counts as nothing saved, so the drawn list and pages
			// are left alone.
			if( newUrl.length() > 0 ){
				// An edit adds to the drawn list only when the stored address changed.
				if( dialog.m_type == SpeedDialDialog.TYPE_ADD || !newUrl.equals(dialog.m_sdt.m_url) ){	
					dialog.m_activity.getWebPage().addUrlListToDrawDial(newUrl);
				}
			}
		}
		else if( dialog.m_type == SpeedDialDialog.TYPE_DELETE ) {
			newUrl = SpeedDial.deleteSpeedDial(dialog.m_activity, dialog.m_sdt.m_url);
			if( newUrl.length() > 0 ){
				dialog.m_activity.getWebPage().removeUrlListToDrawDial(newUrl);
			}
		}
		if( newUrl.length() > 0 ){
		 	dialog.m_activity.getWebPage().reloadAllExsoulHome();
		 }
		dialog.dismiss();
	}
}
