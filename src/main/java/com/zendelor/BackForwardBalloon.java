/*
 * A balloon dialog that lists the current web view's back or forward history and jumps to the
 * entry the user taps. show builds the list from a fresh copy of the back/forward list, placing a
 * small pointer part at the given x and bottom and the list body next to it. The m_back flag set
 * by show controls both which entries are listed and how a tapped row becomes a step count for
 * goBackOrForward. Visibility is tracked in m_showing, which show sets and dismiss clears. Tapping
 * the background or pressing Menu closes the balloon.
 */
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

class BackForwardBalloon extends Dialog {

    /**
     * One history row; an inner class because it loads its fallback icons through the outer
     * balloon's activity.
     */
    class BackForwardItem {

        public BackForwardItem(String title, String url, Bitmap favicon) {
            // the bundled start page is shown under its internal address
            if (url == null) {
                this.m_url = "";
            }
            else
            if (url.equals("file:///android_asset/home.html")) {
                this.m_url = "jelly://home";
            }
            else {
                this.m_url = url;
            }
            // A missing or empty title falls back to the URL, so a row never shows blank text.
            if ((title == null) || (title.length() <= 0)) {
                this.m_title = this.m_url;
            }
            else {
                this.m_title = title;
            }
            // The home page always gets the home icon, even when the history item has its own
            // favicon.
            if (this.m_url.equals("jelly://home")) {
                this.m_favicon = ((BitmapDrawable)m_activity.getResources().getDrawable(R.drawable.home_favicon)).getBitmap();
                return;
            }
            // Pages without a favicon get the default icon, so getFavicon never returns null.
            if (favicon == null) {
                this.m_favicon = ((BitmapDrawable)m_activity.getResources().getDrawable(R.drawable.default_favicon)).getBitmap();
                return;
            }
            this.m_favicon = favicon;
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

    /**
     * Adapts BackForwardItem objects to rows inflated from back_forward_item.
     */
    class BackForwardListAdapter extends ArrayAdapter
    {
        private LayoutInflater mInflater = null;

        public BackForwardListAdapter(ArrayList list)
        {
            super(m_activity, 0, list);
            this.mInflater = ((LayoutInflater)m_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // A recycled row is reused as is; only a new row is inflated, with no parent.
            if (convertView == null)
                view = this.mInflater.inflate(R.layout.back_forward_item, null);
            BackForwardBalloon.BackForwardItem item = (BackForwardBalloon.BackForwardItem)getItem(position);
            if (item != null)
            {
                ((ImageView)view.findViewById(R.id.favicon)).setImageBitmap(item.getFavicon());
                ((TextView)view.findViewById(R.id.title)).setText(item.getTitle());
            }
            return view;
        }
    }

    BackForwardBalloon(ExsoulActivity activity)
    {
        // The back_forward_balloon style gives the dialog its look; setCanceledOnTouchOutside lets
        // a touch outside the window close it.
        super(activity, R.style.back_forward_balloon);
        this.m_activity = activity;
        setCanceledOnTouchOutside(true);
    }

    /**
     * Clearing m_showing here keeps isShowing in step with every route that closes the balloon.
     */
    public void dismiss()
    {
        this.m_showing = false;
        super.dismiss();
    }

    /**
     * Reports the balloon's own flag rather than the Dialog state, so it reads true from show
     * until dismiss.
     */
    public boolean isShowing()
    {
        return this.m_showing;
    }

    /**
     * Builds the base layout once with default positions; show later replaces the layout params of
     * the pointer and the body for each opening.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
        // A transparent window background with MATCH_PARENT size lets the touch-catching base
        // cover the whole screen around the balloon.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ExsoulActivity context = this.m_activity;
        this.m_showing = false;
        this.m_back = true;
        this.m_dialogBase = createDialogBase(context);
        this.m_topBase = SearchEngineBalloonHelper.createTopBase(context, false);
        this.m_bodyBase = SearchEngineBalloonHelper.createBodyBase(context, false);
        ArrayList list = new ArrayList();
        this.m_adapter = new BackForwardListAdapter(list);
        ListView listView = createListView(context, this.m_adapter);
        // The list has a fixed width of BALLOON_BASE_WIDTH converted to pixels and fills the
        // body's height.
        this.m_bodyBase.addView(listView, Utility.layoutParams(Utility.getPixel(BALLOON_BASE_WIDTH), ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout.LayoutParams bodyParams = Utility.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyParams.topMargin = Utility.getPixel(BALLOON_BODY_TOP_MARGIN);
        // The body is added before the pointer in the vertical base, so the list sits above it,
        // and the negative bottom margin overlaps the pointer by 6 pixels.
        bodyParams.bottomMargin = (-Utility.getPixel(6));
        this.m_dialogBase.addView(this.m_bodyBase, bodyParams);
        LinearLayout.LayoutParams topParams = Utility.layoutParams(Utility.getPixel(18), Utility.getPixel(8));
        topParams.leftMargin = Utility.getPixel(10);
        topParams.bottomMargin = Utility.getPixel(38);
        this.m_dialogBase.addView(this.m_topBase, topParams);
        setContentView(this.m_dialogBase);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Menu is consumed in every case: while the web chrome client has a custom view, nothing else
     * happens; otherwise it closes the balloon if it is showing. All other keys go to Dialog.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode != KeyEvent.KEYCODE_MENU || this.m_activity.getWebPage().getWebChromeClient().getCustomView() == null) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (m_showing) {
                    dismiss();
                }
                return true;
            }
            else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return true;
    }

    /**
     * x and bottom are in pixels; x sets where the pointer sits horizontally and bottom sets its
     * distance above the base's bottom edge.
     */
    public void show(boolean back, int x, int bottom)
    {
        super.show();
        this.m_showing = true;
        this.m_back = back;
        LinearLayout.LayoutParams topParams = Utility.layoutParams(Utility.getPixel(18), Utility.getPixel(8));
        // The pointer is centered on x by shifting it 9 pixels left, then held at least
        // BALLOON_TOP_MIN_LEFT_MARGIN from the left edge.
        int topMargin = x - Utility.getPixel(9);
        topParams.leftMargin = topMargin > BALLOON_TOP_MIN_LEFT_MARGIN ? topMargin : BALLOON_TOP_MIN_LEFT_MARGIN;
        topParams.bottomMargin = (bottom - Utility.getPixel(7));
        this.m_topBase.setLayoutParams(topParams);
        // The body is aligned from the unclamped pointer margin and floored at zero; with
        // topMargin 91 it starts at 71, and with topMargin 6 the result of -14 becomes 0.
        int bodyMargin = topMargin - MARGIN_DIFF_BETWEEN_BODY_AND_TOP;
        if (bodyMargin <= 0)
            bodyMargin = 0;
        LinearLayout.LayoutParams bodyParams = Utility.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyParams.topMargin = Utility.getPixel(BALLOON_BODY_TOP_MARGIN);
        bodyParams.leftMargin = bodyMargin;
        bodyParams.bottomMargin = (-Utility.getPixel(6));
        this.m_bodyBase.setLayoutParams(bodyParams);
        // The balloon window follows the activity's full-screen state so opening it does not bring
        // the status bar back.
        if (m_activity.nowFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The rows are rebuilt on every show from a copy of the current history.
        this.m_adapter.clear();
        WebBackForwardList backForwardList = this.m_activity.getWebPage().getCurrentWebView().copyBackForwardList();
        int size = backForwardList.getSize();
        int current = backForwardList.getCurrentIndex();
        int index = 0;
        // Back lists indexes 0 up to current-1, so row p pairs with index p; forward lists size-1
        // down to current+1. The click handler relies on these orders to turn a row into a step
        // count.
        if (this.m_back)
        {
            // entries before the current one, oldest first
            while ((index < size) && (index < current))
            {
                WebHistoryItem historyItem = backForwardList.getItemAtIndex(index);
                this.m_adapter.add(new BackForwardItem(historyItem.getTitle(), historyItem.getUrl(), historyItem.getFavicon()));
                index++;
            }
        }
        else
        {
            // entries after the current one, newest first
            for (int i = size - 1; (i >= 0) && (i > current); i--)
            {
                WebHistoryItem historyItem = backForwardList.getItemAtIndex(i);
                this.m_adapter.add(new BackForwardItem(historyItem.getTitle(), historyItem.getUrl(), historyItem.getFavicon()));
            }
        }
        // Tells the list its rows changed so it draws the new set.
        this.m_adapter.notifyDataSetChanged();
    }

    /**
     * Used as is, not converted with Utility.getPixel, unlike the other margins.
     */
    public final static int BALLOON_TOP_MIN_LEFT_MARGIN = 10;

    /**
     * BALLOON_BASE_WIDTH and BALLOON_BODY_TOP_MARGIN are converted with Utility.getPixel where
     * they are used.
     */
    public final static int BALLOON_BASE_WIDTH = 200;
    public final static int BALLOON_BODY_TOP_MARGIN = 80;
    public final static int MARGIN_DIFF_BETWEEN_BODY_AND_TOP = 20;

    ExsoulActivity m_activity;
    private BackForwardListAdapter m_adapter;
    /**
     * True when the balloon lists back history and false for forward history; it is read again
     * when a row is tapped.
     */
    boolean m_back;
    private LinearLayout m_bodyBase;
    private LinearLayout m_dialogBase;

    private boolean m_showing;
    private LinearLayout m_topBase;



    /**
     * The base fills the window and holds the body and pointer at its bottom-left.
     */
    private LinearLayout createDialogBase(Context context)
    {
        LinearLayout base = new LinearLayout(context);
        base.setOrientation(LinearLayout.VERTICAL);
        base.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        base.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent event)
            {
                // A finished tap on the base closes the balloon. Every touch the base receives is
                // consumed.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    BackForwardBalloon.this.dismiss();
                return true;
            }
        });
        return base;
    }

    /**
     * The list shows BackForwardItem rows with thin light-gray dividers and no fading edge.
     */
    private ListView createListView(Context context, BackForwardListAdapter adapter)
    {
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(Color.LTGRAY));
        listView.setDividerHeight(1);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The balloon closes before the history jump, so it never shows entries from the
                // old position.
                BackForwardBalloon.this.dismiss();
                WebView webView = BackForwardBalloon.this.m_activity.getWebPage().getCurrentWebView();
                // Back rows hold indexes 0 to current-1, so the count equals the current index
                // and row p is p - count steps away; with current 3, row 0 gives -3. Forward rows
                // run down from size-1, so row p is count - p steps away; with size 6 and current
                // 2, the count is 3 and row 0 gives 3, which reaches index 5.
                int steps = parent.getCount();
                // number of history steps from the current entry to the clicked one
                if (BackForwardBalloon.this.m_back)
                    steps = position - steps;
                else
                    steps = steps - position;
                // The step count is checked first, so an out-of-range count leaves the page where
                // it is.
                if (webView.canGoBackOrForward(steps))
                    webView.goBackOrForward(steps);
            }
        });
        return listView;
    }

}
