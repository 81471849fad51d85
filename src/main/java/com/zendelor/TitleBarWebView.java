/*
 * Extends WebView so a title bar view sits at the top of the page content and scrolls away with
 * it, and adjusts scrolling, touch and drawing around that bar. setEmbeddedTitleBarCompat first
 * tries a public setEmbeddedTitleBar method by reflection. If that fails, the class adds the bar
 * itself as a child at content position 0,0, and on API 16 and above wraps it in a TouchBlockView.
 * Once mTitleBar is set, the scroll extent, scroll offset, scrollbar position and touch routing
 * are worked out from the bar height and the current scroll. Below API 16, page drawing and touch
 * coordinates are also shifted by the visible title height.
 */
package com.zendelor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

/**
 * A WebView that displays an embedded title bar at the top of its content.
 */
public class TitleBarWebView extends WebView {
    private static final String TAG = "TitleBarWebView";
    /**
     * The bar child, or on API 16 and above the TouchBlockView that wraps it; while null, the
     * scroll and touch overrides defer to WebView.
     */
    View mTitleBar;
    /**
     * Below API 16 only: the visible title height taken when a gesture starts outside the title,
     * kept fixed while the finger moves.
     */
    int mTitleBarOffs;
    /**
     * Set on ACTION_DOWN inside the visible title area and cleared on one outside it; while set,
     * the whole gesture goes to the title bar. TouchBlockView also clears it on UP or CANCEL.
     */
    boolean mTouchInTitleBar;
    /**
     * True after any ACTION_MOVE until ACTION_UP or ACTION_CANCEL.
     */
    boolean mTouchMove;

    // Used to clip and translate the canvas on pre-JellyBean devices.
    private Rect mClipBounds = new Rect();
    /**
     * Scratch matrix reused by drawChild and onDraw so no matrix is allocated per frame.
     */
    private Matrix mMatrix = new Matrix();

    /**
     * Null when init found no such method on WebView.
     */
    private Method mNativeGetVisibleTitleHeightMethod;

    public TitleBarWebView(Context context) {
        super(context);
        init();
    }

    public TitleBarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleBarWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Returns a JBTitleBarWebView on API 16 and above, otherwise a
     * TitleBarWebView.
     * @param context
     * @return a TitleBarWebView instance
     */
    public static TitleBarWebView getInstance(Context context) {
        // On API 16 and above the returned object is a JBTitleBarWebView; older platforms get this
        // class.
        if ((android.os.Build.VERSION.SDK_INT >= 16)) {
            return new JBTitleBarWebView(context);
        } else {
            return new TitleBarWebView(context);
        }
    }

    private int getTitleHeight() {
        // Also 0 before the bar has been laid out, since an unmeasured view reports height 0.
        return mTitleBar != null ? mTitleBar.getHeight() : 0;
    }

    /*
     * View height minus the horizontal scrollbar, unless the scrollbar overlays the content.
     */
    private int getViewHeightWithTitle() {
        // Example: height 800 with a non-overlay horizontal scrollbar 10 high gives 790; an
        // overlay scrollbar leaves 800.
        int height = getHeight();
        if ((isHorizontalScrollBarEnabled()) &&
                (!overlayHorizontalScrollbar())) {
            height -= getHorizontalScrollbarHeight();
        }
        return height;
    }

    /**
     * Looks up WebView's hidden getVisibleTitleHeight method, if the
     * platform has one.
     */
    private void init() {
        try {
            // getDeclaredMethod only finds methods declared on WebView itself, not inherited ones,
            // and the lookup runs once per instance.
            Class c = WebView.class;
            mNativeGetVisibleTitleHeightMethod =
                    c.getDeclaredMethod("getVisibleTitleHeight");
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "Could not retrieve native hidden "
                    + "getVisibleTitleHeight method");
        }
    }

    private void setEmbeddedTitleBarJellyBean(View newTitleBar) {

        // Exit out if we are setting our current titlebar to be the app's
        // current titlebar, itself or inside its TouchBlockView.
        if (mTitleBar == newTitleBar
                || (mTitleBar != null && newTitleBar != null && newTitleBar.getParent() == mTitleBar)) {
            return;
        }

        // Get rid of the old titlebar first if it exists.
        if (mTitleBar != null) {
            // Removes the wrapper when one was used, because mTitleBar holds the wrapper and not
            // the inner view.
            this.removeView(mTitleBar);
        }

        // Then set the new titlebar if it is not null.
        if (newTitleBar != null) {
            // Position 0,0 is in content coordinates, so the bar scrolls away with the top of the
            // page; a null argument only removes the old bar and clears mTitleBar.
            AbsoluteLayout.LayoutParams lp =
                    new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
            if ((android.os.Build.VERSION.SDK_INT >= 16)) {
                TouchBlockView container = new TouchBlockView(this, getContext());
                container.addView(newTitleBar,
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                this.addView(container, lp);
                // mTitleBar must point at the wrapper so that later removal, drawChild and touch
                // dispatch all target the container.
                newTitleBar = container;
            } else {
                this.addView(newTitleBar, lp);
            }
        }

        mTitleBar = newTitleBar;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        if (mTitleBar == null) {
            return super.computeVerticalScrollExtent();
        } else {
            // Example: usable height 790, a title 100 high and scrollY 30 leave 70 visible, so the
            // extent is 720.
            return getViewHeightWithTitle() - getVisibleTitleHeightCompat();
        }
    }

    @Override
    protected int computeVerticalScrollOffset() {
        if (mTitleBar == null) {
            return super.computeVerticalScrollOffset();
        } else {
            // Example: title 100 and scrollY 250 give 150; scrollY 60 is still inside the title
            // and gives 0.
            return Math.max(getScrollY() - getTitleHeight(), 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isHandled;

        if (mTitleBar != null) {
            int scrollY = getScrollY();
            int titleHeight = getVisibleTitleHeightCompat();
            float x = ev.getX();
            float y = ev.getY();

            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // y is in view coordinates, so a touch exactly on the bottom edge of the
                    // visible title still counts as inside it.
                    mTouchInTitleBar = y <= titleHeight;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // These flags are updated before the routing below, so the first MOVE already
                    // reuses the offset taken at DOWN.
                    mTouchMove = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mTouchMove = true;
                    break;
            }

            if (mTouchInTitleBar) {
                // The bar sits at content y 0, so adding scrollY maps view y to the bar's own y;
                // e.g. y 40 with scrollY 30 becomes 70.
                y += scrollY;
                ev.setLocation(x, y);
                isHandled = mTitleBar.dispatchTouchEvent(ev);
            } else {
                if (android.os.Build.VERSION.SDK_INT < 16) {
                    if (!mTouchMove) {
                        // Example: with 70 px of title visible at DOWN, y 300 becomes 230, and a
                        // later move to y 40 in the same drag clamps to 0.
                        mTitleBarOffs = getVisibleTitleHeightCompat();
                    }
                    y -= mTitleBarOffs;
                    if (y < 0) {
                        y = 0;
                    }
                    ev.setLocation(x, y);
                }
                // On API 16 and above, page touches pass through with their coordinates unchanged.
                isHandled = super.dispatchTouchEvent(ev);
            }
        } else {
            isHandled = super.dispatchTouchEvent(ev);
        }
        return isHandled;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean callSuper;

        // save and restore keep the offsets applied to the bar's canvas from reaching the other
        // children.
        canvas.save();

        if (child == mTitleBar) {
            // Sets the bar's left edge to scrollX so it stays in view when the page scrolls
            // sideways; e.g. left 0 and scrollX 120 shift it by 120.
            mTitleBar.offsetLeftAndRight(getScrollX() - mTitleBar.getLeft());
            if (android.os.Build.VERSION.SDK_INT < 16) {
                mMatrix.set(canvas.getMatrix());
                mMatrix.postTranslate(0, -getScrollY());
                canvas.setMatrix(mMatrix);
            }
        }
        callSuper = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return callSuper;
    }

    protected int getVisibleTitleHeightCompat() {
        // The hidden platform method is only consulted when no embedded
        // title bar is set; otherwise the height is computed here.
        if (mTitleBar != null || mNativeGetVisibleTitleHeightMethod == null) {
            // Example: title 120 with scrollY 50 gives 70, scrollY 200 gives 0, and an overscroll
            // of -30 counts as 0 and gives 120.
            return Math.max(getTitleHeight() - Math.max(0, getScrollY()), 0);
        }

        try {
            // Any exception from invoke, including access failures, falls back to the same
            // computation below.
            return (Integer) mNativeGetVisibleTitleHeightMethod.invoke(this);
        } catch (Exception e) {
            return Math.max(getTitleHeight() - Math.max(0, getScrollY()), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if ((android.os.Build.VERSION.SDK_INT >= 16)) {
            super.onDraw(canvas);
        } else {
            canvas.save();

            if (mTitleBar != null) {
                int scrollY = getScrollY();
                int scrollX = getScrollX();

                // Clips to the visible viewport, which is expressed in content coordinates offset
                // by the scroll position.
                mClipBounds.top = scrollY;
                mClipBounds.left = scrollX;
                mClipBounds.right = mClipBounds.left + getWidth();
                mClipBounds.bottom = mClipBounds.top + getHeight();

                canvas.clipRect(mClipBounds);

                mMatrix.set(canvas.getMatrix());
                int offset = getVisibleTitleHeightCompat();
                if (offset < 0) {
                    offset = 0;
                }
                // Shifts page drawing down by the visible title height so the content starts below
                // the bar.
                mMatrix.postTranslate(0, offset);
                canvas.setMatrix(mMatrix);
            }

            super.onDraw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onDrawVerticalScrollBar(Canvas canvas, Drawable scrollBar,
                                           int l, int t, int r, int b) {
        int scrollY = getScrollY();
        if (scrollY < 0) {
            // When scrolled above the top, the negative scrollY pushes the thumb down; e.g.
            // scrollY -20 and t 0 give 20, plus a 100 px title gives 120.
            t -= scrollY;
        }
        t += this.getVisibleTitleHeightCompat();
        scrollBar.setBounds(l, t, r, b);
        scrollBar.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Runs on every ACTION_DOWN before WebView handles the event; the event still
                // reaches super.
                WebViewTouchDetecter.getInstance().updateVireChangeMenuVisibility();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Sets an embedded title bar for this WebView.  Uses the platform's
     * setEmbeddedTitleBar method when it can be invoked, otherwise falls
     * back to adding the title bar as a child view.
     *
     * @param titleBar The title bar view.
     */
    public void setEmbeddedTitleBarCompat(View titleBar) {
        try {
            // getMethod searches public methods of the runtime class and its superclasses; if it
            // succeeds, mTitleBar is left unchanged and the overrides keep their WebView
            // behaviour.
            Method m = this.getClass().getMethod(
                    "setEmbeddedTitleBar",
                    new Class[] {View.class}
            );

            m.invoke(this, new Object[] {titleBar});

        } catch (Exception e) {
            // Reached when the method is missing or throws, so the bar is added as a child
            // instead.
            setEmbeddedTitleBarJellyBean(titleBar);
        }
    }

    /**
     * Wraps the bar so it only receives touches that the owning view routed to it as starting in
     * the title area.
     */
    class TouchBlockView extends FrameLayout {
        private final TitleBarWebView titleBarWebView;

        public TouchBlockView(TitleBarWebView titleBarWebView, Context context) {
            super(context);
            this.titleBarWebView = titleBarWebView;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            boolean result = false;

            // Returns false without dispatching when the flag is clear, so touches that reach the
            // wrapper through WebView's normal child dispatch are refused.
            if (titleBarWebView.mTouchInTitleBar) {
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // The flag is cleared before the final event is forwarded, so that event
                        // is still delivered and the next gesture starts clear.
                        titleBarWebView.mTouchInTitleBar = false;
                        break;
                }
                result = super.dispatchTouchEvent(ev);
            }
            return result;
        }
    }
}
