package com.zendelor;

import android.view.View;

class HomepagePreference$1 implements android.view.View.OnClickListener
{

	@Override
	public void onClick(View view)
	{
		// Replaces the field text only. It is stored only if the user confirms the dialog.
		m_preference.getEditText().setText("jelly://home");
	}

	final HomepagePreference m_preference;

	HomepagePreference$1(HomepagePreference preference)
	{
		
		m_preference = preference;
		
	} 
}
