/*
 * Provides a find-on-page bar pinned to the bottom of the window that searches a WebView while the
 * user types. show clears the field and attaches the dialog itself as a TextWatcher span, so every
 * edit reaches onTextChanged, which runs findAll, shows the match count and enables prev/next only
 * for two or more matches. Enter in the field, Next and Previous move the highlight without
 * closing the bar. setWebView must be called first, or those paths throw AssertionError. dismiss
 * clears the highlights and reports the close to the activity.
 */
package com.zendelor;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

// Find on page
class FindDialog extends Dialog implements TextWatcher {
    private EditText mEditText;
    private View mNextButton;
    private View mPrevButton;
    private ExsoulActivity mBrowserActivity;

    // null until setWebView is called
    WebView mWebView;
    private View.OnClickListener mFindListener = new View.OnClickListener() {
        public void onClick(View v) {
            findNext();
        }
    };
    private View.OnClickListener mFindCancelListener
            = new View.OnClickListener() {
                    public void onClick(View v) {
                        dismiss();
                    }
    };
    private View.OnClickListener mFindPreviousListener
            = new View.OnClickListener() {
                    public void onClick(View v) {
                        if (null == mWebView) {
                            throw new AssertionError(
                                    "No WebView for FindDialog::onClick");
                        }
                        // false searches backwards, the mirror of findNext's forward step.
                        mWebView.findNext(false);
                        hideSoftInput();
                    }
    };
    private TextView mMatches;
    private View mMatchesView;

    /**
     * Uses the find_dialog style, and the activity is kept for resources, the keyboard service and
     * closeFind.
     */
    FindDialog(ExsoulActivity browserActivity) {
        super(browserActivity, R.style.find_dialog);
        mBrowserActivity = browserActivity;
        setCanceledOnTouchOutside(true); // canceling when outside dialog's bounds
    }

    /**
     * Only the key-up of Enter is handled, so one press gives one step; the key-down and all other
     * keys get default dialog handling.
     */
    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isEnterUp = KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                && KeyEvent.ACTION_UP == event.getAction()
                && mEditText.hasFocus();
        if (isEnterUp) {
            // 'hasFocus' means that Enter is pressed from mEditText
            // in this case we finding text and keeping FindDialog opened
            findNext();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Move the highlight to the next match.
     */
    final void findNext() {
        if (null == mWebView) {
            throw new AssertionError(
                                "No WebView for FindDialog::findNext");
        }
        mWebView.findNext(true);
        hideSoftInput();
    }

    final void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager)mBrowserActivity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The field's window token identifies which window's keyboard to hide; flags 0 means no
        // special hiding rules.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }
    
    /**
     * Returns 0 until the dialog has been laid out on screen.
     */
    public int getHeight(){
		LinearLayout dialogView = (LinearLayout) findViewById(R.id.dialog);
		return dialogView.getHeight();
    }

    /**
     * Shows the number of matches found.
     */
    private void setMatchesFound(int num) {
        // The quantity picks the plural form and num is also formatted into it; for example 1 gets
        // the singular form and 3 the plural one.
        String template = mBrowserActivity.getResources().getQuantityString(
            R.plurals.matches_found, num, num);
        mMatches.setText(template);
    }

    public void afterTextChanged(Editable s) {
        // Does nothing
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        // Does nothing
    }

    /**
     * setWebView must have run before this, since mWebView is used without a check here.
     */
    @Override public void dismiss() {
        super.dismiss();
        mBrowserActivity.closeFind();
        mWebView.clearMatches();
        // setFindIsUp is not public on every WebView, so it is called via reflection
        try {
            // The lookup and call sit inside catch Throwable, so a WebView without setFindIsUp, or
            // a failing call, leaves dismiss to finish normally.
            Method method = WebView.class.getMethod("setFindIsUp", Boolean.TYPE);
            method.invoke(mWebView, false);
        } catch (Throwable e) {
            // do nothing, method not available
        }
    }

    /**
     * Clearing goes through the watcher span attached in show, so onTextChanged resets the
     * buttons, the count and the highlights as for an empty search.
     */
    void onConfigurationChanged(Configuration newConfig) {
        // clear the EditText
        mEditText.getText().clear();
    }

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Window win = getWindow();
        // Gravity and the MATCH_PARENT width below make the bar span the full width at the bottom
        // of the screen.
        win.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        setContentView(R.layout.findfox);
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mEditText = (EditText) findViewById(R.id.edit_find);
        View view = findViewById(R.id.next);
        view.setOnClickListener(mFindListener);
        mNextButton = view;
        view = findViewById(R.id.previous);
        view.setOnClickListener(mFindPreviousListener);
        mPrevButton = view;
        view = findViewById(R.id.cancel);
        view.setOnClickListener(mFindCancelListener);
        mMatches = (TextView) findViewById(R.id.matches);
        mMatchesView = (View) findViewById(R.id.matches_frame);
        // Buttons start off and only come on once a search finds at least two matches.
        disableButtons();
        // Asks for the soft keyboard to be shown when the dialog window appears.
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    // Disable the "prev"/"next" buttons.  Called from onCreate, onTextChanged and show.
    private void disableButtons() {
        // They are made unfocusable too, so keyboard focus cannot land on a button that does
        // nothing.
        mPrevButton.setEnabled(false);
        mNextButton.setEnabled(false);
        mPrevButton.setFocusable(false);
        mNextButton.setFocusable(false);
    }
    
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (null == mWebView) {
            throw new AssertionError(
                    "No WebView for FindDialog::onTextChanged");
        }
        CharSequence changedText = mEditText.getText();
        // Empty text removes all highlights and hides the count instead of searching for "".
        if (changedText.length() == 0) {
            disableButtons();
            mWebView.clearMatches();
            mMatchesView.setVisibility(View.INVISIBLE);
        } else {
            mMatchesView.setVisibility(View.VISIBLE);
            // findAll highlights every match and returns their number.
            int found = mWebView.findAll(changedText.toString());
            setMatchesFound(found);
            // With one match there is nowhere to move, so prev/next stay off; for example, 3
            // matches turns both on.
            if (found < 2) {
                disableButtons();
                if (found == 0) {
                    setMatchesFound(0);
                }
            } else {
                mPrevButton.setFocusable(true);
                mNextButton.setFocusable(true);
                mPrevButton.setEnabled(true);
                mNextButton.setEnabled(true);
            }
        }
    }

    /**
     * Set the WebView to search in
     */
    void setWebView(WebView w) {
        // Must be called before the user types or presses Next or Previous, since those paths
        // check for it and throw.
        mWebView = w;
    }

    public void show() {
        super.show();
        mEditText.requestFocus();
        // set the edit text to empty so we can start a fresh search
        mEditText.setText("");
        Spannable span = (Spannable) mEditText.getText();
        // attach this dialog as a text watcher spanning the whole text
        span.setSpan(this, 0, span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        setMatchesFound(0);
        disableButtons();
    }
}
