/*
 * Builds the preference screen from an XML resource and shows each stored choice as a readable
 * summary, mapping stored values to labels through resource arrays. onCreate sets the initial
 * summaries and registers this activity as change listener. onPreferenceChange refreshes the
 * matching summary whenever the user picks a new value, and it also normalizes typed home-page
 * addresses. The download-directory entry starts a folder chooser for a result, and
 * onActivityResult copies the chosen folder into that entry's summary.
 */
package com.zendelor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class Settings extends PreferenceActivity
    implements Preference.OnPreferenceChangeListener
{
    /**
     * Kept as a field because onActivityResult updates its summary after the folder chooser
     * returns.
     */
    private Preference m_downloadDirectoryPref;
    
    private String getVolumeButtonActionString(int idx)
    {
        return getResources().getStringArray(R.array.volume_button_action)[idx];
    }
    
    /**
     * Picks the label array that matches the one given to the list in onCreate, then clamps the
     * index. Below API 8 any index above 1 becomes 1, so 2 becomes 1; from API 8 indices up to 2
     * pass unchanged and larger ones become 1.
     */
    private String getPluginStateString(int idx)
    {
        String ret;
        if(Build.VERSION.SDK_INT < 8){
            ret = getResources().getStringArray(R.array.plugin_state)[(idx > 1 ? 1 : idx)];
        } else {
            ret = getResources().getStringArray(R.array.plugin_state_ap)[(idx <= 2 ? idx : 1)] ;
        }
        return ret;
    }
    
    private String getUserAgentString(int idx)
    {
        return getResources().getStringArray(R.array.user_agent)[idx];
    }
    
    private String getSearchEngineString(int idx)
    {
        return getResources().getStringArray(R.array.search_engine)[idx];
    }

    /**
     * Finds the stored value in the values array and returns the label at the same position in the
     * keys array. It returns an empty string if the two arrays differ in length or nothing
     * matches.
     */
    private CharSequence getVisualTextSizeName(String count){
        CharSequence ret = "";
        
        CharSequence keys[] = getResources().getTextArray(R.array.text_size_keys);
        CharSequence values[] = getResources().getTextArray(R.array.text_size_values);

        if(keys.length == values.length){
            for(int i = 0; i < values.length; i++){
                if(values[i].equals(count)) {
                    ret = keys[i];
                    break;
                }
            }
        }

        return ret;
    }
    
    /**
     * Same parallel-array lookup as getVisualTextSizeName, run over the encoding arrays.
     */
    private CharSequence getDefaultTextEncodingName(String count){
        CharSequence ret = "";
        
        CharSequence keys[] = getResources().getTextArray(R.array.encoding);
        CharSequence values[] = getResources().getTextArray(R.array.encodingValues);

        if(keys.length == values.length){
            for(int i = 0; i < values.length; i++){
                if(values[i].equals(count)) {
                    ret = keys[i];
                    break;
                }
            }
        }

        return ret;
    }
   
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.preferences);
    
        // The summary shows the stored home page, or nothing if none is stored. The current page
        // passed in the launching intent goes to the HomepagePreference.
        Preference pref = findPreference("homepage2");
        pref.setSummary(getPreferenceScreen().getSharedPreferences().getString("homepage2", null));
        pref.setOnPreferenceChangeListener(this);
        ((HomepagePreference)pref).setCurrentPage(getIntent().getStringExtra("CURRENT_PAGE"));
        
        // List preferences store their index as a string, so it is parsed back to an int to pick
        // the label, with "0" used when nothing is stored.
        pref = findPreference("user_agent");
        pref.setSummary(getUserAgentString(
                            Integer.parseInt(
                                getPreferenceScreen().getSharedPreferences().getString("user_agent", "0"))));
        pref.setOnPreferenceChangeListener(this);

        pref = findPreference("search_engine");
        pref.setSummary(getSearchEngineString(
                            Integer.parseInt(
                               getPreferenceScreen().getSharedPreferences().getString("search_engine", "0"))));
        pref.setOnPreferenceChangeListener(this);
        
        pref = findPreference("volume_button_action");
        pref.setSummary(getVolumeButtonActionString(
                            Integer.parseInt(
                                getPreferenceScreen().getSharedPreferences().getString("volume_button_action", "0"))));
        pref.setOnPreferenceChangeListener(this);
        
        m_downloadDirectoryPref = findPreference("download_directory");
        m_downloadDirectoryPref.setSummary(getPreferenceScreen().getSharedPreferences().
                                           getString("download_directory", Utility.getDefaultDownloadDir()));
        
        // The chooser starts at the current directory and gets save_on_finish set to true;
        // returning false leaves the default click handling in place.
        m_downloadDirectoryPref.setOnPreferenceClickListener(
            new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference pref)
                {
                    Intent i = new Intent(Settings.this, FolderChooser.class);
                    i.putExtra("current_dir", getPreferenceScreen().getSharedPreferences().
                               getString("download_directory", Utility.getDefaultDownloadDir()));
                    i.putExtra("save_on_finish", true);
                    startActivityForResult(i, Utility.REQUEST_SHOW_FOLDER_CHOOSER);
                    return false;
                }
            });
        
        // Uses the same API 8 split as getPluginStateString so the summary label comes from the
        // array the list shows; "1" is the fallback stored value here.
        ListPreference plugins = (ListPreference)(findPreference("enable_plugins2"));
        if(Build.VERSION.SDK_INT < 8){
            plugins.setEntries(R.array.plugin_state);
            plugins.setEntryValues(R.array.plugin_values);
        } else {
            plugins.setEntries(R.array.plugin_state_ap);
            plugins.setEntryValues(R.array.plugin_values_ap);
        }
        plugins.setSummary(getPluginStateString(
                               Integer.parseInt(
                                   getPreferenceScreen().getSharedPreferences().getString("enable_plugins2", "1"))));
        plugins.setOnPreferenceChangeListener(this);
        
        plugins = (ListPreference)(findPreference("text_size"));
        plugins.setOnPreferenceChangeListener(this);
        plugins.setSummary(getVisualTextSizeName(
                               getPreferenceScreen().getSharedPreferences().getString("text_size", "NORMAL")));
        
        // The fallback encoding comes from ExsoulActivity, so the summary matches the value used
        // when nothing is stored.
        String defaultEncoding = ExsoulActivity.getDefaultTextEncoding(this);
        plugins = (ListPreference)(findPreference("default_text_encoding"));
        plugins.setOnPreferenceChangeListener(this);
        plugins.setSummary(getDefaultTextEncodingName(
                               getPreferenceScreen().getSharedPreferences().getString("default_text_encoding", 
                                                                                      defaultEncoding)));
        

        // Opens the privacy page in whatever app handles a view intent for it.
        Preference privacyPref = findPreference("privacy_policy");
        privacyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Uri uri = Uri.parse("http://browser-site.example/privacy-policy/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

                return false;
            }
        });
    }

    /**
     * Returning true lets the preference store objValue and returning false keeps the old value,
     * so keys not listed here are rejected.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceChange(Preference pref, Object objValue)
    {
        boolean ret = true;
        
        if(pref.getKey().equals("homepage2")){
            String url = (String)objValue;
            boolean changeText = false;

            // if string contains space, we replace it with %20
            if(url.indexOf(' ') != -1){
                changeText = true;
                url = url.trim().replace(" ", "%20");
            }
            
            if(url.length() != 0 && Uri.parse(url).getScheme() == null){
                changeText = true;
                url = "http://" + url;
            }
            pref.setSummary(url);
            
            // The rewritten text is stored through setText, and false is returned so the raw input
            // is not saved over it.
            if(changeText){
                ((EditTextPreference)pref).setText(url);
                ret = false;
            }
        } else if(pref.getKey().equals("user_agent")){
            pref.setSummary(getUserAgentString(Integer.parseInt((String)objValue)));
            // A new user agent also raises WebPage's agent-changed flag.
            WebPage.setAgentChanged(true);
        } else if(pref.getKey().equals("volume_button_action")){
            pref.setSummary(getVolumeButtonActionString(Integer.parseInt((String)objValue)));
        } else if(pref.getKey().equals("search_engine")){
            pref.setSummary(getSearchEngineString(Integer.parseInt((String)objValue)));
        } else if(pref.getKey().equals("enable_plugins2")){
            pref.setSummary(getPluginStateString(Integer.parseInt((String)objValue)));
        } else if(pref.getKey().equals("text_size")){
           pref.setSummary(getVisualTextSizeName((String)objValue));
        } else if(pref.getKey().equals("default_text_encoding")){
            pref.setSummary(getDefaultTextEncodingName((String)objValue));
        } else {
            ret = false;
        }
        
        return ret;
    }
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful folder-chooser result with a non-empty result_dir updates the summary;
        // the stored preference is not written here.
        if(requestCode == Utility.REQUEST_SHOW_FOLDER_CHOOSER && resultCode == Activity.RESULT_OK){
            Bundle extras = (data != null) ? data.getExtras() : null;
            
            if(extras != null){
                String resultDir = extras.getString("result_dir");
                if(resultDir != null && resultDir.length() > 0){
                    m_downloadDirectoryPref.setSummary(resultDir);
                }
            }
        }
    }
}
