/*
 * Menu-item listener that shares a link through a chooser titled with the share-link string,
 * sending an ACTION_SEND text/plain intent with the URL as text and the title as subject.
 */
package com.zendelor;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

class ShareLinkClickListener implements MenuItem.OnMenuItemClickListener
{
    private Activity m_activity;
    private String m_title;
    private String m_url;
    
    public ShareLinkClickListener(Activity activity, String title, String url)
    {
        m_activity = activity;
        m_title = title;
        m_url = url;
    }

    public boolean onMenuItemClick(MenuItem item)
    {
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, m_url);
            intent.putExtra(Intent.EXTRA_SUBJECT, m_title);
            m_activity.startActivity(Intent.createChooser(intent, 
                    m_activity.getResources().getString(R.string.menu_share_link)));
        } catch (Exception ex) {
        }
        // Any exception from starting the chooser is ignored, and returning false leaves the
        // menu's normal item handling to run.
        return false;
    }
};
