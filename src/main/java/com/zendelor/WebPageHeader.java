/*
 * Builds the header view tree for one web page and wires its controls. A white vertical base with
 * a unique ID holds the header menu that HeaderMenu assembles from the favicon, URL text,
 * bookmark, reload and option parts. Ads can be appended below the menu and removed later. The
 * renew methods update the favicon and URL text as the page changes.
 */
package com.zendelor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

public class WebPageHeader {
    private LinearLayout m_headerMenuLayoutBase;
    private LinearLayout m_headerMenuLayout;
    private LinearLayout m_headerMenuBase1;
    private LinearLayout m_headerMenuBase2;
    private android.widget.RelativeLayout m_addressBarBase;
    private ImageButton m_addBookmarkButton;
    private ImageView m_faviconView;
    private TextView m_urlTextView;
    private ImageButton m_reloadButton;
    private ImageButton m_optionMenuButton;
    private ProgressBar m_progressBar;
    ExsoulActivity m_activity = null;
    
    public WebPageHeader(ExsoulActivity activity) {
        m_activity = activity;

        // Each header takes a new ID triple, so every instance's favicon, reload and base views
        // get distinct IDs.
        int[] ids = Utility.getWebPageHeaderPartsID();
        int faviconId = ids[0];
        int reloadId = ids[1];

        int baseId = ids[2];
        m_headerMenuLayoutBase = createHeaderMenuLayoutBase(m_activity, baseId);

        m_headerMenuLayout = HeaderMenu.createBase(m_activity);
        m_headerMenuBase1 = HeaderMenu.createBase1or2(m_activity);
        m_headerMenuBase2 = HeaderMenu.createBase1or2(m_activity);
        m_addressBarBase = HeaderMenu.createAddressBarBase(m_activity);
        m_addBookmarkButton = HeaderMenu.createAddBmBtn(m_activity);
        m_faviconView = HeaderMenu.createFaviconView(m_activity, faviconId);
        m_urlTextView = HeaderMenu.createUrlTextView(m_activity);
        m_reloadButton = HeaderMenu.createReloadBtn(m_activity, reloadId);
        m_progressBar = HeaderMenu.createProgressBar(m_activity);
        m_optionMenuButton = HeaderMenu.createOptionBtn(m_activity);
        // Starts hidden; nothing in this class shows it again.
        m_progressBar.setVisibility(View.INVISIBLE);
        m_urlTextView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v,MotionEvent event){
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    m_activity.openSearchHeader();
                }
                // Consumes every touch so the text view does no handling of its own; only
                // ACTION_UP opens the search header.
                return true;
             }
        });
        m_addBookmarkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title and URL are read at click time, so they reflect whatever page is
                // current then.
                new BookmarkDialog(m_activity, 1, null, m_activity.getWebPage().getCurrentTitleToSave(),
                                                                    m_activity.getWebPage().getCurrentUrlToSave()).show();
            }
        });
        
        /*
		 * Set Header Button Listener
		 */
        m_reloadButton.setOnClickListener(new HeaderMenuClickListener(m_activity, m_urlTextView, m_reloadButton));

        m_optionMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_activity.showOptionMenu();
            }
        });

        // All parts and listeners exist before HeaderMenu places them in the layouts.
        HeaderMenu.setHeaderParts(m_headerMenuLayout, m_headerMenuBase1, m_headerMenuBase2, m_addressBarBase,
                m_progressBar, m_urlTextView, m_faviconView, m_addBookmarkButton, m_reloadButton, m_optionMenuButton);
        // The base is vertical and addView appends, so ads added later appear below this menu.
        m_headerMenuLayoutBase.addView(m_headerMenuLayout, Utility.layoutParams(Utility.FP, Utility.WC));
    }
    
    private LinearLayout createHeaderMenuLayoutBase(Context context, int id) {
        LinearLayout base = new LinearLayout(context);
        base.setLayoutParams(Utility.layoutParams(Utility.FP, Utility.WC));
        base.setOrientation(LinearLayout.VERTICAL);
        base.setGravity(Gravity.CENTER_HORIZONTAL);
        
        base.setBackgroundColor(Color.WHITE);
        base.setId(id);
        return base;
    }

    public void addAdView(AdView adView) {
        // A null ad view is ignored.
        if (adView != null) {
            m_headerMenuLayoutBase.addView(adView);
        }
    }

    public void destroy() {
        // Removes the header menu and any ad, leaving the base empty.
        m_headerMenuLayoutBase.removeAllViews();
    }
    
    public LinearLayout getWebPageHeaderLayout() {
        return m_headerMenuLayoutBase;
    }
    
    public void removeAdView(AdView adView) {
        if (adView != null) {
            m_headerMenuLayoutBase.removeView(adView);
        }
    }
    
    public void renewFavicon(Bitmap favicon, String currentUrl) {
        // Updates only the favicon and leaves the URL text as it is.
        HeaderMenu.renewFavicon(m_faviconView, favicon, currentUrl);
    }
    
    public void renewHeaderMenu(String currentUrl, Bitmap favicon) {
        HeaderMenu.renewFavicon(m_faviconView, favicon, currentUrl);

        String url;
        if (currentUrl == null || currentUrl.equals("jelly://home")) {
            url = "";
        }
        else {
            url = currentUrl;
        }
        
        m_urlTextView.setText(url);

    }
}
