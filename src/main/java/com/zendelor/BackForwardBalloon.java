package com.zendelor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Popup listing the current web view's back or forward history. Picking a row jumps straight to
 * that entry.
 */
class BackForwardBalloon extends Dialog {

    class BackForwardItem {

        public BackForwardItem(String paramTitle, String paramUrl, Bitmap paramFavicon) {
            // the bundled start page is shown under its internal address
            if (paramUrl == null) {
                this.m_url = "";
            }
            else
            if (paramUrl.equals("file:///android_asset/home.html")) {
                this.m_url = "jelly://home";
            }
            else {
                this.m_url = paramUrl;
            }
            // A missing or empty title falls back to the URL, which is empty when the URL was
            // null.
            if ((paramTitle == null) || (paramTitle.length() <= 0)) {
                this.m_title = this.m_url;
            }
            else {
                this.m_title = paramTitle;
            }
            // The start page always gets its own icon, even when the history item carries a
            // favicon.
            if (this.m_url.equals("jelly://home")) {
                this.m_favicon = ((BitmapDrawable)m_activity.getResources().getDrawable(R.drawable.home_favicon)).getBitmap();
                return;
            }
            // Entries without a favicon get a default icon, so getFavicon never returns null.
            if (paramFavicon == null) {
                this.m_favicon = ((BitmapDrawable)m_activity.getResources().getDrawable(R.drawable.default_favicon)).getBitmap();
                return;
            }
            this.m_favicon = paramFavicon;
        }

        public Bitmap getFavicon() {
            return m_favicon;
        }

        public String getTitle() {
            return m_title;
        }

        public String getUrl() {
            return m_url;
        }

        private Bitmap m_favicon;
        private String m_title;
        private String m_url;
    }

    class BackForwardListAdapter extends ArrayAdapter
    {
        private LayoutInflater mInflater = null;

        public BackForwardListAdapter(ArrayList paramArrayList)
        {
            super(m_activity, 0, paramArrayList);
            this.mInflater = ((LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        }

        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
        {
            View localView = paramView;
            // A row view passed in by the list is reused instead of being inflated again.
            if (paramView == null)
                localView = this.mInflater.inflate(R.layout.back_forward_item, null);
            BackForwardBalloon.BackForwardItem localBackForwardItem = (BackForwardBalloon.BackForwardItem)getItem(paramInt);
            if (localBackForwardItem != null)
            {
                ((ImageView)localView.findViewById(R.id.favicon)).setImageBitmap(localBackForwardItem.getFavicon());
                ((TextView)localView.findViewById(R.id.title)).setText(localBackForwardItem.getTitle());
            }
            return localView;
        }
    }

    BackForwardBalloon(ExsoulActivity activity)
    {
        super(activity, R.style.back_forward_balloon);
        this.m_activity = activity;
        // onCreate makes the window fill the screen, so taps away from the balloon reach the
        // base's touch listener instead.
        setCanceledOnTouchOutside(true);
    }

    public void dismiss()
    {
        // isShowing reports this flag, not the dialog's own state. The flag is set only in
        // show(boolean, int, int).
        this.m_showing = false;
        super.dismiss();
    }

    public boolean isShowing()
    {
        return this.m_showing;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window localWindow = getWindow();
        localWindow.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
        // The window background is transparent, so only the list body and the pointer are drawn.
        localWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ExsoulActivity context = this.m_activity;
        // On the first show this runs inside super.show(), before show(boolean, int, int) sets the
        // flags, so these resets do not undo them.
        this.m_showing = false;
        this.m_back = true;
        this.m_dialogBase = createDialogBase(context);
        this.m_topBase = SearchEngineBalloonHelper.createTopBase(context, false);
        this.m_bodyBase = SearchEngineBalloonHelper.createBodyBase(context, false);
        ArrayList localArrayList = new ArrayList();
        this.m_adapter = new BackForwardListAdapter(localArrayList);
        ListView localListView = createListView(context, this.m_adapter);
        this.m_bodyBase.addView(localListView, Utility.layoutParams(Utility.getPixel(BALLOON_BASE_WIDTH), ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout.LayoutParams localLayoutParams1 = Utility.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        localLayoutParams1.topMargin = Utility.getPixel(BALLOON_BODY_TOP_MARGIN);
        // The negative bottom margin makes the body overlap the pointer placed below it.
        localLayoutParams1.bottomMargin = (-Utility.getPixel(6));
        this.m_dialogBase.addView(this.m_bodyBase, localLayoutParams1);
        LinearLayout.LayoutParams localLayoutParams2 = Utility.layoutParams(Utility.getPixel(18), Utility.getPixel(8));
        localLayoutParams2.leftMargin = Utility.getPixel(10);
        localLayoutParams2.bottomMargin = Utility.getPixel(38);
        this.m_dialogBase.addView(this.m_topBase, localLayoutParams2);
        setContentView(this.m_dialogBase);
        localWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
    {
        // While the web chrome client has a custom view, the menu key is consumed and nothing else
        // happens. Otherwise the menu key closes the balloon, and other keys go to the dialog.
        if (paramInt != KeyEvent.KEYCODE_MENU || this.m_activity.getWebPage().getWebChromeClient().getCustomView() == null) {
            if (paramInt == KeyEvent.KEYCODE_MENU) {
                if (m_showing) {
                    dismiss();
                }
                return true;
            }
            else {
                return super.onKeyDown(paramInt, paramKeyEvent);
            }
        }
        return true;
    }

    public void show(boolean paramBoolean, int paramInt1, int paramInt2)
    {
        // super.show() must come first. The first show runs onCreate, which creates the bases and
        // resets m_showing and m_back.
        super.show();
        this.m_showing = true;
        this.m_back = paramBoolean;
        LinearLayout.LayoutParams localLayoutParams1 = Utility.layoutParams(Utility.getPixel(18), Utility.getPixel(8));
        // Centres the pointer, getPixel(18) wide, on x and keeps its left margin at least 10.
        // Example: with getPixel(9) equal to 9, x 100 gives 91, and x 15 gives 6, which is raised
        // to 10.
        int i = paramInt1 - Utility.getPixel(9);
        localLayoutParams1.leftMargin = i > BALLOON_TOP_MIN_LEFT_MARGIN ? i : BALLOON_TOP_MIN_LEFT_MARGIN;
        localLayoutParams1.bottomMargin = (paramInt2 - Utility.getPixel(7));
        this.m_topBase.setLayoutParams(localLayoutParams1);
        // The body starts 20 left of the unclamped pointer margin and is floored at 0. A margin of
        // 91 gives 71, and 6 gives 0.
        int j = i - MARGIN_DIFF_BETWEEN_BODY_AND_TOP;
        if (j <= 0)
            j = 0;
        LinearLayout.LayoutParams localLayoutParams2 = Utility.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        localLayoutParams2.topMargin = Utility.getPixel(BALLOON_BODY_TOP_MARGIN);
        localLayoutParams2.leftMargin = j;
        localLayoutParams2.bottomMargin = (-Utility.getPixel(6));
        this.m_bodyBase.setLayoutParams(localLayoutParams2);
        // Follows the activity's full-screen state with FLAG_FULLSCREEN, so showing the balloon
        // does not change the status bar.
        if (m_activity.nowFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The list is rebuilt from a fresh copy of the history on every show.
        this.m_adapter.clear();
        WebBackForwardList localWebBackForwardList = this.m_activity.getWebPage().getCurrentWebView().copyBackForwardList();
        int k = localWebBackForwardList.getSize();
        int m = localWebBackForwardList.getCurrentIndex();
        int n = 0;
        if (this.m_back)
        {
            // entries before the current one, oldest first
            while ((n < k) && (n < m))
            {
                WebHistoryItem localWebHistoryItem2 = localWebBackForwardList.getItemAtIndex(n);
                this.m_adapter.add(new BackForwardItem(localWebHistoryItem2.getTitle(), localWebHistoryItem2.getUrl(), localWebHistoryItem2.getFavicon()));
                n++;
            }
        }
        else
        {
            // entries after the current one, newest first
            for (int i2 = k - 1; (i2 >= 0) && (i2 > m); i2--)
            {
                WebHistoryItem localWebHistoryItem1 = localWebBackForwardList.getItemAtIndex(i2);
                this.m_adapter.add(new BackForwardItem(localWebHistoryItem1.getTitle(), localWebHistoryItem1.getUrl(), localWebHistoryItem1.getFavicon()));
            }
        }
        this.m_adapter.notifyDataSetChanged();
    }

    public final static int BALLOON_TOP_MIN_LEFT_MARGIN = 10;

    public final static int BALLOON_BASE_WIDTH = 200;
    public final static int BALLOON_BODY_TOP_MARGIN = 80;
    public final static int MARGIN_DIFF_BETWEEN_BODY_AND_TOP = 20;

    ExsoulActivity m_activity;
    private BackForwardListAdapter m_adapter;
    boolean m_back;
    private LinearLayout m_bodyBase;
    private LinearLayout m_dialogBase;

    private boolean m_showing;
    private LinearLayout m_topBase;



    private LinearLayout createDialogBase(Context paramContext)
    {
        LinearLayout localLinearLayout = new LinearLayout(paramContext);
        localLinearLayout.setOrientation(LinearLayout.VERTICAL);
        localLinearLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        localLinearLayout.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
            {
                // A finished tap on the base closes the balloon. Every touch the base receives is
                // consumed.
                if (paramMotionEvent.getAction() == MotionEvent.ACTION_UP)
                    BackForwardBalloon.this.dismiss();
                return true;
            }
        });
        return localLinearLayout;
    }

    private ListView createListView(Context paramContext, BackForwardListAdapter paramBackForwardListAdapter)
    {
        ListView localListView = new ListView(paramContext);
        localListView.setAdapter(paramBackForwardListAdapter);
        localListView.setDivider(new ColorDrawable(Color.LTGRAY));
        localListView.setDividerHeight(1);
        localListView.setVerticalFadingEdgeEnabled(false);
        localListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
            {
                // Closes the balloon before navigating.
                BackForwardBalloon.this.dismiss();
                WebView localWebView = BackForwardBalloon.this.m_activity.getWebPage().getCurrentWebView();
                // Back rows hold indexes 0 to m-1, so the count equals m and row p is p - m steps
                // away; with m 3, row 0 gives -3. Forward rows run down from k-1, so row p is
                // count - p steps away; with k 6 and m 2, the count is 3 and row 0 gives 3, which
                // reaches index 5.
                int i = paramAdapterView.getCount();
                // number of history steps from the current entry to the clicked one
                if (BackForwardBalloon.this.m_back)
                    i = paramInt - i;
                else
                    i = i - paramInt;
                // The history may have changed since the list was filled, so a step count out of
                // range is ignored.
                if (localWebView.canGoBackOrForward(i))
                    localWebView.goBackOrForward(i);
            }
        });
        return localListView;
    }

}
