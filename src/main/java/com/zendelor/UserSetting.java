/*
 * Plain holder of user preference values as public fields, with no behaviour of its own.
 */
package com.zendelor;

public class UserSetting {
    public boolean m_saveFormData;
    public boolean m_acceptCookies;
    public boolean m_loadImages;
    public boolean m_loadPage;
    public boolean m_landscapeOnly;
    public boolean m_enableGeolocation;
    public boolean m_javascriptEnable;
    public boolean m_rememberPasswords;
    public boolean m_searchSuggest;
    /**
     * Read by TranslateDialog to choose how its new window is opened.
     */
    public boolean m_openInBackground;
    public boolean m_searchInNewWin;
    public boolean m_blockPopups;
    public boolean m_keepScreenOn;
    public boolean m_recoveryTabs;

    public String m_textEncoding;
    public String m_homepage;
    public int    m_searchEngine;
    public String m_downloadDirectory;
    public int    m_volumeButtonAction;

    public int m_pluginsEnable;

    public int m_userAgent;
    public String m_textSize;
}
