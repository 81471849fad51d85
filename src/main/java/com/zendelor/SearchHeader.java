/*
 * Shows a full-width dialog pinned to the top of the screen. It holds an address field, a
 * search-engine selector, a clear button and a go button, with a suggestion list and an
 * engine-choice balloon stacked below on a dimmed backdrop. The create helpers build the views and
 * onCreate wires them together; Dialog runs onCreate on the first show, so the view fields are
 * filled only after show(String) has been called once. Typing flows through the TextWatcher
 * callbacks to SuggestHelper and to the clear button's visibility. Enter or the go button
 * dismisses the dialog and hands the field's text to ExsoulActivity.loadUrlFromSearchHeader.
 */
package com.zendelor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Implements TextWatcher itself so that createUrlEditText can register the dialog as the address
 * field's listener; SuggestHelper and SearchEngineBalloonHelper are also given this dialog.
 */
class SearchHeader extends Dialog implements TextWatcher
{
    /**
     * Owning activity, used for system services, the user's suggest setting, the current engine
     * icon and loading the chosen address.
     */
    ExsoulActivity m_activity;
    /**
     * Left package-visible, like m_activity and m_urlEditText, so other classes in the package can
     * reach them.
     */
    SearchEngineBalloonHelper m_balloonHelper;
    EditText m_urlEditText;
    
    private RelativeLayout m_addressBarBase;
    private LinearLayout m_headerMenuBase1;
    private LinearLayout m_headerMenuBase2;
    private LinearLayout m_headerMenuLayout;
    private ImageButton m_clearButton;
    private ImageButton m_goButton;
    private LinearLayout m_searchEngineBase;
    private ImageView m_searchEngineToggleButton;
    private ImageView m_searchEngineButton;
    private ProgressBar m_progressBar;
    
    /**
     * Last text sent to SuggestHelper; onTextChanged compares against it to skip repeat requests,
     * and it is reset to empty in onCreate and in dismiss.
     */
    private String m_oldInput;
    
    private SuggestHelper m_suggestHelper;

    
    /**
     * Sizes for the go button and engine icons, passed through Utility.getPixel before use as
     * layout dimensions; the toggle arrow is narrower than the icon but shares its height.
     */
    private static final int GO_BUTTON_WIDTH = 38;
    private static final int GO_BUTTON_HEIGHT = 38;
    private static final int SEARCH_ENGINE_TOBBLE_BUTTON_WIDTH = 10;
    private static final int SEARCH_ENGINE_BUTTON_WIDTH = 24;
    private static final int SEARCH_ENGINE_BUTTON_HEIGHT = 24;
    
    /**
     * Only stores the activity and enables cancel-on-outside-touch; the view tree is built later
     * in onCreate, not here.
     */
    SearchHeader(ExsoulActivity activity)
    {
        super(activity, R.style.exsoul_dialog);
        
        m_activity = activity;
        setCanceledOnTouchOutside(true);

    }
    
    /**
     * Clears the suggestion list and resets m_oldInput before closing, so reopening with the same
     * text still triggers a suggestion request. The field's text is left in place, which lets
     * callers read getUrl right after dismissing.
     */
    @Override
    public void dismiss()
    {
        m_suggestHelper.clearList();
        m_oldInput = "";
        hideSoftInput();
        super.dismiss();
    }
    
    public String getUrl()
    {
        return m_urlEditText.getText().toString();
    }

    public void hideSoftInput()
    {
        // hide software keyboard
        InputMethodManager imm = (InputMethodManager)
            m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_urlEditText.getWindowToken(), 0);
    }

    /**
     * Creates every view first, then the helpers, then sets initial visibility, then assembles the
     * tree. hideSearchEngineBalloon1 needs m_balloonHelper and setHeaderParts needs every view, so
     * this order matters.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Window window = getWindow();
	    // Pins the window to the top and stretches it horizontally; the transparent window
	    // background lets the layout's half-transparent black show through as a dim overlay.
	    window.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP);
	    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	  
	    
	    ExsoulActivity context = m_activity;
	    
	    // Create dialog
	    LinearLayout layout = createDialogBase(context);
	    
	    //----searchHeader base----
        m_headerMenuLayout = HeaderMenu.createBase(context);
        
        // header menu 
        m_headerMenuBase1 = HeaderMenu.createBase1or2(context);
        m_headerMenuBase2 = HeaderMenu.createBase1or2(context);
        m_addressBarBase = createSearchAddressBarBase(context);
        m_searchEngineBase = createSearchEngineBase(context);
        m_searchEngineToggleButton = createSearchEngineToggleButton(context);
        m_searchEngineButton = createSearchEngineButton(context);
        m_urlEditText = createUrlEditText(context);
        m_clearButton = createClearButton(context);
        m_goButton = createGoButton(context);
        m_progressBar = HeaderMenu.createProgressBar(context);
        
        
        // listview base
        RelativeLayout listViewBase = createListViewBase(context);
        
        // Starts empty so the first non-empty text differs from it and is sent for suggestions.
        m_oldInput = "";
        m_suggestHelper = new SuggestHelper(context, this);
        m_balloonHelper = new SearchEngineBalloonHelper(context, this);
        
        hideProgressBar();
        hideClearButton();
        hideSearchEngineBalloon1();
        
        setHeaderParts();
        
        // header menu
        layout.addView(m_headerMenuLayout,
                       Utility.layoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
              
        // list view and search engine balloon
        listViewBase.addView(m_suggestHelper.getListView(),
                             Utility.layoutParamsR(RelativeLayout.LayoutParams.FILL_PARENT,
                                                   RelativeLayout.LayoutParams.WRAP_CONTENT));
        
        // The balloon is added after the list, so within the RelativeLayout it draws over the
        // suggestions, anchored at the top-left corner.
        RelativeLayout.LayoutParams balloonParams
            = Utility.layoutParamsR(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        balloonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        balloonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        listViewBase.addView(m_balloonHelper.getBalloonBase(), balloonParams);

        layout.addView(listViewBase,
                       Utility.layoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // Display dialog
        setContentView(layout);        
        
        // Filling the screen after setContentView makes the dimmed backdrop cover everything below
        // the header, and the soft-input mode asks for the keyboard when the dialog appears.
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT,
                         WindowManager.LayoutParams.FILL_PARENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

    /**
     * Back while the engine balloon is open only closes the balloon and consumes the key. Every
     * other key, including Back with the balloon closed, goes to Dialog's default handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean ret = true;
        
        if(keyCode == KeyEvent.KEYCODE_BACK && m_balloonHelper.isVisible()){
            m_balloonHelper.setVisibility(false, true);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        
        return ret;
    }

    // called from TextWatcher
    public void beforeTextChanged(CharSequence s, int start, int count, int after){
        
    }

    // called from TextWatcher
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String input;
        Editable e =  m_urlEditText.getText();
        if(e != null){
            input = e.toString();
        } else {
            input = "";
        }
        // The clear button shows only while there is text: typing one letter shows it and deleting
        // that letter hides it again.
        if(input.length() > 0){
            showClearButton();
        } else {
            hideClearButton();
        }
       
        // Suggestions are requested only when the user setting allows them, the text differs from
        // the last request and the text holds no single quote, so input such as it's is never
        // sent. m_oldInput moves only when a request is actually made.
        if(m_activity.getWebPage().getUserSetting().m_searchSuggest &&
           !input.equals(m_oldInput) && !input.matches(".*'.*")){
            m_suggestHelper.updateSuggestList(input);
            m_oldInput = input;
        }
        
    }

    // called from TextWatcher
    public void afterTextChanged(Editable s){

    }
    
    public void show(String url)
    {
        // Must come first, because on the first call it runs onCreate, which creates m_urlEditText
        // and the helpers used below.
        super.show();
        
        
        // A null address or the home-page literal becomes an empty field, so the hint is shown
        // instead.
        if(url == null || url.equals("jelly://home")){
            url = "";
        }
        
        // Focus, then set, then select all, so the first keystroke replaces the whole address.
        // setText also fires onTextChanged, which refreshes the clear button and the suggestions.
        m_urlEditText.requestFocus();
        m_urlEditText.setText(url);
        m_urlEditText.selectAll();
        setSearchEngineImage();
        
        hideSearchEngineBalloon1();
    }
    
    /**
     * Focus is requested first so the keyboard attaches to the address field. SHOW_FORCED keeps
     * the keyboard up until it is explicitly hidden, as hideSoftInput does in dismiss.
     */
    public void showSoftInput()
    {
        m_urlEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager)
            m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(m_urlEditText, InputMethodManager.SHOW_FORCED);
    }
    
    // set current search engine image
    public void setSearchEngineImage()
    {
        m_searchEngineButton.setImageDrawable(m_activity.getCurrentSearchEngineDrawable());
    }

    public void setSearchEngineToggleButtonOpen(boolean isOpen)
    {
        if(isOpen){
            // arrow up
            m_searchEngineToggleButton.setImageResource(R.drawable.ico_arrow_up);
        } else {
            // arrow down
            m_searchEngineToggleButton.setImageResource(R.drawable.ico_arrow_down);
        }
    }
    
    /**
     * Null is ignored and leaves the current text; any other value goes through onTextChanged just
     * as typing does.
     */
    public void setUrl(String url)
    {
        if(url != null){
            m_urlEditText.setText(url);
        }
    }
    
    public void setSelection(int pos){
        m_urlEditText.setSelection(pos);
    }

    /**
     * Fills the containers made in onCreate. The search-engine base and the clear button carry ids
     * set in their create methods, and the edit text's RIGHT_OF and LEFT_OF rules refer to those
     * ids to fit the field between them.
     */
    private void setHeaderParts()
    {
     // search address base
        m_searchEngineBase.addView(m_searchEngineButton,
                                   Utility.layoutParams(Utility.getPixel(SEARCH_ENGINE_BUTTON_WIDTH),
                                                        Utility.getPixel(SEARCH_ENGINE_BUTTON_HEIGHT)));
        
        m_searchEngineBase.addView(m_searchEngineToggleButton,
                                   Utility.layoutParams(Utility.getPixel(SEARCH_ENGINE_TOBBLE_BUTTON_WIDTH),
                                                        Utility.getPixel(SEARCH_ENGINE_BUTTON_HEIGHT)));
        
        // The engine base hugs the left edge, is centred vertically and is as tall as the engine
        // icon.
        RelativeLayout.LayoutParams searchEngineBaseParams = Utility.layoutParamsR(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                                   Utility.getPixel(SEARCH_ENGINE_BUTTON_HEIGHT));
        searchEngineBaseParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        searchEngineBaseParams.addRule(RelativeLayout.CENTER_VERTICAL);
        searchEngineBaseParams.rightMargin = Utility.getPixel(2);
        m_addressBarBase.addView(m_searchEngineBase, searchEngineBaseParams);
        
        
        RelativeLayout.LayoutParams clearButtonParams = Utility.layoutParamsR(Utility.getPixel(24), Utility.getPixel(24));
        clearButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        clearButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        clearButtonParams.leftMargin = Utility.getPixel(2);
        m_addressBarBase.addView(m_clearButton, clearButtonParams);
    
        
        // url edit text
        RelativeLayout.LayoutParams urlEditTextParams = Utility.layoutParamsR(RelativeLayout.LayoutParams.FILL_PARENT,
                                                                              RelativeLayout.LayoutParams.WRAP_CONTENT);
        urlEditTextParams.addRule(RelativeLayout.RIGHT_OF, m_searchEngineBase.getId());
        urlEditTextParams.addRule(RelativeLayout.LEFT_OF, m_clearButton.getId());
        urlEditTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        m_addressBarBase.addView(m_urlEditText, urlEditTextParams);
        
        
        // Zero width with weight 1.0 lets the address bar take all the width left over after the
        // fixed-width go button.
        m_headerMenuBase1.addView(m_addressBarBase,
                              Utility.layoutParams(0, Utility.getPixel(GO_BUTTON_HEIGHT), 1.0f));
        m_headerMenuBase1.addView(m_goButton,
                                  Utility.layoutParams(Utility.getPixel(GO_BUTTON_WIDTH), Utility.getPixel(GO_BUTTON_HEIGHT)));

        m_headerMenuBase2.addView(m_progressBar,
                                  Utility.layoutParams(LinearLayout.LayoutParams.FILL_PARENT, Utility.getPixel(7)));
        
        // Base2, holding the thin progress bar, is added first, so the bar sits above the address
        // row.
        m_headerMenuLayout.addView(m_headerMenuBase2);
        m_headerMenuLayout.addView(m_headerMenuBase1);
    }
    
    /**
     * The half-transparent black background dims the page behind. The listener returns true for
     * every event, including ACTION_DOWN, which Android requires before the view receives the
     * later ACTION_UP; the dialog is dismissed on that release.
     */
    private LinearLayout createDialogBase(Context context)
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(Color.argb(128, 0, 0, 0));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setOnTouchListener(
                new View.OnTouchListener(){
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if(event.getAction() == MotionEvent.ACTION_UP){
                            dismiss();
                        }
                        return true;
                    }
                });

        return layout;
    }
    
    private static RelativeLayout createSearchAddressBarBase(Context context)
    {
        RelativeLayout addressBarBase = new RelativeLayout(context);
        addressBarBase.setGravity(Gravity.CENTER);
        addressBarBase.setBackgroundResource(R.drawable.address_field_bg);
        
        return addressBarBase;
    }
    
    /**
     * Its id lets the edit text be laid out to its right. The icon and arrow inside have no click
     * listeners, so a tap anywhere on this base toggles the engine balloon open or closed.
     */
    private LinearLayout createSearchEngineBase(Context context)
    {
        LinearLayout searchEngineBase = new LinearLayout(context);
        searchEngineBase.setBackgroundColor(Color.argb(0, 0, 0, 0));
        searchEngineBase.setOrientation(LinearLayout.HORIZONTAL);
        searchEngineBase.setId(Utility.SEARCH_HEADER_SEARCH_ENGINE_ID);
        searchEngineBase.setBackgroundResource(R$color.search_engine_select_btn);
        
        searchEngineBase.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(m_balloonHelper.isVisible()){
                            m_balloonHelper.setVisibility(false, true);
                        } else {
                            m_balloonHelper.setVisibility(true, true);
                        }
                    }
                });
        
        return searchEngineBase;
    }
    
    /**
     * Starts pointing down, the closed state also set by setSearchEngineToggleButtonOpen(false).
     */
    private static ImageView createSearchEngineToggleButton(Context context)
    {
        ImageView searchEngineToggleButton = new ImageView(context);
        searchEngineToggleButton.setImageResource(R.drawable.ico_arrow_down);
        searchEngineToggleButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        searchEngineToggleButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
        searchEngineToggleButton.setPadding(0, 0, 0, 0);
        
        return searchEngineToggleButton;
    }
    
    private static ImageView createSearchEngineButton(Context context)
    {
        ImageView searchEngineButton = new ImageView(context);
        searchEngineButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        searchEngineButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
        searchEngineButton.setPadding(0, 0, 0, 0);
        
        return searchEngineButton;
    }
    
    /**
     * Single-line URI input with the search IME action and no full-screen extract editor. Enter is
     * caught by UrlKeyListener, and every edit reaches this dialog's TextWatcher methods.
     */
    private EditText createUrlEditText(Context context)
    {
        EditText urlEditText = new EditText(context);
        urlEditText.setSingleLine();
        urlEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        urlEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH |
                                  EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        urlEditText.setSelectAllOnFocus(true);
        urlEditText.setHint(R.string.dialog_url_hint);
        urlEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        urlEditText.setOnKeyListener(new UrlKeyListener());
        urlEditText.setBackgroundColor(Color.argb(0, 0, 0, 0));
        urlEditText.setPadding(0, 0, 0, 0);
        urlEditText.setTextColor(Color.BLACK);
        urlEditText.addTextChangedListener(this);
        urlEditText.setOnTouchListener(
                new View.OnTouchListener() {
                    
                    // A press in the field closes an open engine balloon; returning false lets the
                    // EditText still handle the touch for focus and cursor placement.
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN){
                            if(m_balloonHelper.isVisible()){
                                m_balloonHelper.setVisibility(false, true);
                            }
                        }
                        return false;
                    }
                });
        return urlEditText;
    }
    
    /**
     * Clearing the text fires onTextChanged, which hides this button again and may request
     * suggestions for the empty input. The button's id anchors the edit text's LEFT_OF rule.
     */
    private ImageButton createClearButton(Context context)
    {
        ImageButton clearButton = new ImageButton(context);
        
        clearButton.setImageResource(R.drawable.ico_delete);
        clearButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        clearButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
        clearButton.setPadding(0, 0, 0, 0);
        clearButton.setId(Utility.SEARCH_HEADER_CLEAR_ID);
        clearButton.setOnClickListener(
                new View.OnClickListener(){
                    public void onClick(View v)
                    {
                        m_urlEditText.setText("");
                        if(m_balloonHelper.isVisible()){
                            m_balloonHelper.setVisibility(false, true);
                        }
                    }
                });
        return clearButton;
    }
    
    private ImageButton createGoButton(Context context)
    {
        ImageButton goButton = new ImageButton(context);
        goButton.setImageResource(R.drawable.ico_forward);
        goButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        goButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // The larger bottom padding, 8 against 3 on the other sides, lifts the icon within its
        // square.
        goButton.setPadding(Utility.getPixel(3), Utility.getPixel(3),
                            Utility.getPixel(3), Utility.getPixel(8));
        goButton.setOnClickListener(new GoClickListener());
        
        return goButton;
    }
    
    private static RelativeLayout createListViewBase(Context context)
    {
        RelativeLayout base = new RelativeLayout(context);
        base.setBackgroundColor(Color.argb(0, 0, 0, 0));
        return base;
    }

    private void showClearButton()
    {
        m_clearButton.setVisibility(View.VISIBLE);
    }
    
    /**
     * INVISIBLE rather than GONE keeps the button's slot occupied, so the edit text anchored to
     * its left keeps a steady width as text comes and goes.
     */
    private void hideClearButton()
    {
        m_clearButton.setVisibility(View.INVISIBLE);
    }
    
    // hide search engine balloon
    void hideSearchEngineBalloon1()
    {
        m_balloonHelper.setVisibility(false, false);
    }
    
    private void hideProgressBar()
    {
        m_progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Dismisses before loading. dismiss leaves the field's text in place, so getUrl still returns
     * what the user entered.
     */
    private class GoClickListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            dismiss();
            m_activity.loadUrlFromSearchHeader(getUrl());
        }
    }
    
    /**
     * Acts only on the ACTION_DOWN of Enter, so one press loads once, and consuming it keeps a
     * newline out of the field; other keys return false and are handled normally.
     */
    private class UrlKeyListener implements View.OnKeyListener
    {
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            boolean ret = false;
            if(event.getAction() == KeyEvent.ACTION_DOWN &&
               keyCode == KeyEvent.KEYCODE_ENTER){
                dismiss();
                m_activity.loadUrlFromSearchHeader(getUrl());
                ret = true;
            }
            return ret;
        }
    }
}
