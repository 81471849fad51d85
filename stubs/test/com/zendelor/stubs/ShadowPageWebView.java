// Stand-in for the Robolectric host (test scope): Robolectric's WebView shadow keeps a back/forward
// list and a hit test result but leaves five calls empty. This shadow answers canGoBackOrForward(steps)
// from that list; requestFocusNodeHref(msg) as a WebView does: the pressed element's address (the
// hit test's extra) goes into the message's "url" and "src", and the message is sent;
// capturePicture with a picture of what the view draws; setPictureListener by keeping the listener,
// for a test to call as the page is drawn; and showFindDialog, whose find bar it can't draw, by
// noting that the bar is up.
package com.zendelor.stubs;

import android.graphics.Picture;
import android.os.Message;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    @RealObject
    private WebView view;
    private boolean findBarShown;
    private WebView.PictureListener pictureListener;

    public WebView.PictureListener getPictureListener() {
        return pictureListener;
    }

    @Implementation
    protected void setPictureListener(WebView.PictureListener listener) {
        pictureListener = listener;
    }

    public boolean findBarShown() {
        return findBarShown;
    }

    @Implementation
    protected Picture capturePicture() {
        Picture picture = new Picture();
        // Only the view's own area is recorded, at least 1 by 1 so an unlaid view still draws;
        // Android's capturePicture covers the whole document.
        view.draw(picture.beginRecording(Math.max(1, view.getWidth()), Math.max(1, view.getHeight())));
        picture.endRecording();
        return picture;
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
        // Android also fills a "title" key, which this stub leaves unset.
        hrefMsg.getData().putString("url", result.getExtra());
        hrefMsg.getData().putString("src", result.getExtra());
        hrefMsg.sendToTarget();
    }
}
