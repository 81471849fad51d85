package com.zendelor;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Preference for the default page edittext.
 */
public class HomepagePreference extends EditTextPreference { 
	/**
	 * Read only by the current-page button; it stays null until setCurrentPage is called.
	 */
	String mCurrentPage;

	public HomepagePreference(Context context) {
        super(context);
    }

    public HomepagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomepagePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }
    
    /**
     * Show the buttons for the built-in home page and the current page.
     */
    @Override
    protected void onAddEditTextToDialogView(View dialogView, EditText editText) {
        super.onAddEditTextToDialogView(dialogView, editText);
        // The buttons go into the edit text's own parent, so they appear beneath it, after the
        // base class has added the field.
        ViewGroup parent = (ViewGroup)editText.getParent();

        Button jellyButton = new Button(getContext());
        jellyButton.setText(R.string.homepage_speed_dial);
        jellyButton.setOnClickListener(new SpeedDialButtonClickListener(this));

        Button currentButton = new Button(getContext());
        currentButton.setText(R.string.homepage_current_page);
        currentButton.setOnClickListener(new CurrentPageButtonClickListener(this));

        // The content is centered only when the parent is a LinearLayout; other parent types keep
        // their own layout.
        if (parent instanceof LinearLayout) {
            ((LinearLayout)parent).setGravity(Gravity.CENTER_HORIZONTAL);
        }

        LinearLayout buttonLayout = new LinearLayout(getContext());
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        buttonLayout.addView(jellyButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayout.addView(currentButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.addView(buttonLayout);
    }

    /**
     * Check if the URL is invalid when the dialog is closed.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // if it didn't match any of the supported prefixes or
        // contain any illegal character, process it.
        // otherwise it shouldn't match any kind of scheme
        // case 1 ) if it is empty, no problem .
        // case 2 ) if it's invalid, we need to alert the user .
        if(positiveResult) {
            String url =  getEditText().getText().toString();
            if( url.length() > 0
                && !ExsoulActivity.ACCEPTED_URI_SCHEMA.matcher(url).matches()) {
                int colon = url.indexOf(':');
                int space = url.indexOf(' ');
                if(colon==-1 && space == -1) {
                    // This runs before super.onDialogClosed, which reads the edit text on a
                    // positive result, so the prefixed value is the one that gets stored.
                    getEditText().setText("http://" + url);
                } else {
                    new AlertDialog.Builder(getContext())
                        .setMessage(R.string.homepage_invalid_url)
                        .setPositiveButton(R.string.ok, null)
                        .show();
                    // A false result makes the base class discard the edit, so the stored home
                    // page stays as it was.
                    positiveResult = false;
                }
            }
        }
        super.onDialogClosed(positiveResult);
    }

    void setCurrentPage(String url) {
        mCurrentPage = url;
    }

    // Stretch the dialog to the full width once it is shown.
    @Override
    protected void showDialog(Bundle state) {
        // The dialog exists only after super.showDialog, so getDialog() can be used from here on.
        super.showDialog(state);

        Window window = getDialog().getWindow();
        View decor = window.getDecorView();
        WindowManager.LayoutParams winParams = (WindowManager.LayoutParams)decor.getLayoutParams();
        winParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // updateViewLayout applies the new width to the decor view, which is already attached to
        // the window.
        window.getWindowManager().updateViewLayout(decor, winParams);
    }

    class SpeedDialButtonClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            // Only changes the field's text; the dialog stays open until the user confirms or
            // cancels.
            m_preference.getEditText().setText("jelly://home");
        }

        final HomepagePreference m_preference;

        SpeedDialButtonClickListener(HomepagePreference preference)
        {

            m_preference = preference;

        } 
    }

    class CurrentPageButtonClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            // Copies the page most recently passed to setCurrentPage into the field.
            m_preference.getEditText().setText(m_preference.mCurrentPage);
        }

        final HomepagePreference m_preference;

        CurrentPageButtonClickListener(HomepagePreference preference)
        {

            m_preference = preference;

        } 
    }
}
