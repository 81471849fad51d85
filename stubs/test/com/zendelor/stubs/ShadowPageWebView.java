// Stand-in for the Robolectric host (test scope): Robolectric's WebView shadow keeps a back/forward
// list and a hit test result but leaves three calls empty. This shadow answers canGoBackOrForward(steps)
// from that list; requestFocusNodeHref(msg) as a WebView does: the pressed element's address (the
// hit test's extra) goes into the message's "url" and "src", and the message is sent; and
// showFindDialog, whose find bar it can't draw, by noting that the bar is up.
package com.zendelor.stubs;

import android.os.Message;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    private boolean findBarShown;

    public boolean findBarShown() {
        return findBarShown;
    }

    @Implementation
    protected boolean showFindDialog(String text, boolean showIme) {
        findBarShown = true;
        return true;
    }

    @Implementation
    protected boolean canGoBackOrForward(int steps) {
        WebBackForwardList list = copyBackForwardList();
        int index = list.getCurrentIndex() + steps;
        return index >= 0 && index < list.getSize();
    }

    @Implementation
    protected void requestFocusNodeHref(Message hrefMsg) {
        WebView.HitTestResult result = getHitTestResult();
        if (hrefMsg == null || result == null)
            return;
        hrefMsg.getData().putString("url", result.getExtra());
        hrefMsg.getData().putString("src", result.getExtra());
        hrefMsg.sendToTarget();
    }
}
