/*
 * Shows a list of target languages and, when one is chosen, opens the current page through Google
 * Translate in a new window. Each list position indexes two parallel string arrays: display names
 * for the list and language codes for the URL. The dialog closes after every tap, whether or not a
 * URL was opened.
 */
package com.zendelor;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class TranslateDialog extends Dialog {
    /**
     * Lets the anonymous click listener dismiss this dialog.
     */
    TranslateDialog m_dialog = this;
    private View m_dialogView;
    ExsoulActivity m_activity = null;

    public TranslateDialog(ExsoulActivity activity) {
        super(activity);
        m_activity = activity;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_dialogView  = inflater.inflate(R.layout.translate_menu, null);
        setTitle(R.string.lang_translate);

        String langStrings[] = m_activity.getResources().getStringArray(R.array.translation_lang);
        ListView listView = (ListView) m_dialogView.findViewById(R.id.translate_list_view);
        listView.setAdapter(new ArrayAdapter(m_activity, android.R.layout.simple_list_item_1, langStrings));
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The code array is read on each click and must follow the same order as
                // translation_lang.
                final String langCodes[]= m_activity.getResources().getStringArray(R.array.translation_lang_code);

                int langCodesLen = langCodes.length;
                // Skips loading when the code array is shorter; e.g. with 5 codes, position 5
                // fails the check and only dismisses.
                if (langCodesLen - 1 >= position) {
                    final String langCode = langCodes[position];
                    String url = m_activity.getWebPage().getCurrentUrl();
                    boolean isEx = m_activity.getWebPage().getUserSetting().m_openInBackground;
                    // Uri.encode escapes the page URL so it fits as a single query parameter; the
                    // open-in-background setting is passed as it stands and negated.
                    m_activity.loadUrlInNewWindow("http://translate.google.com/translate?sl=auto"+"&tl="+langCode+"&u="+Uri.encode(url), isEx, !isEx);
                }
                m_dialog.dismiss();
            }
        });

        setContentView(m_dialogView);
    }

    @Override
    public void show() {
        super.show();
    }
}
