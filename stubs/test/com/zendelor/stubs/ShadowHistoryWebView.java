// Stand-in for the Robolectric host (test scope): Robolectric's WebView shadow keeps a back/forward
// list but answers canGoBackOrForward(steps) with false; this shadow answers it from that list.
package com.zendelor.stubs;

import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowHistoryWebView extends ShadowWebView {
    @Implementation
    protected boolean canGoBackOrForward(int steps) {
        WebBackForwardList list = copyBackForwardList();
        int index = list.getCurrentIndex() + steps;
        return index >= 0 && index < list.getSize();
    }
}
