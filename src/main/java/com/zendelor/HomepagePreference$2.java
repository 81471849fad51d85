package com.zendelor;

import android.view.View;

class HomepagePreference$2 implements android.view.View.OnClickListener
{

	@Override
	public void onClick(View view)
	{
		// Copies whatever setCurrentPage last stored into the field.
		m_preference.getEditText().setText(m_preference.mCurrentPage);
	}

	final HomepagePreference m_preference;

	HomepagePreference$2(HomepagePreference preference)
	{
		
		m_preference = preference;
		
	} 
}
