/*
 * A WebView that keeps its title bar outside the page content and, on KitKat and newer, hides and
 * shows a separate header bar as the page scrolls. onDraw records the header's measured height.
 * onScrollChanged hides the header once the page scrolls past that height minus 5 and resets the
 * scroll to 0. A downward flick of more than 90 at the top of the page shows it again.
 * dispatchTouchEvent sends touches that start inside the visible title area to the title bar. None
 * of the header logic acts until ktSetHeaderBar has been called and a draw has measured a nonzero
 * height.
 */
package com.zendelor;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClassic;
import android.widget.LinearLayout;

public class JBTitleBarWebView extends TitleBarWebView
	implements WebViewClassic.TitleBarDelegate
{

	/** フリック開始位置x */
	private float mKtStartTouchX = 0;
	/** フリック開始位置y */
	private float mKtStartTouchY = 0;
	/** フリック終了位置x */
	private float mKtNowTouchedX = 0;
	/** フリック終了位置y */
	private float mKtNowTouchedY = 0;

	private static final float FLICK_ADJUST = 90;

	private LinearLayout mKtHeaderBar;

	/**
	 * Stays 0 until onDraw measures the header on KitKat or newer; while it is 0,
	 * ktSetHeaderVisibility does nothing.
	 */
	private int mKtHeaderBarHeight = 0;

	private boolean mKtHeaderBarHidden = false;


	public JBTitleBarWebView( Context context )
	{
		super(context );
	}

	public JBTitleBarWebView(Context context, AttributeSet attrs ) {
		super(context, attrs);
	}

	public JBTitleBarWebView(Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle);
	}

	@Override
	public int getTitleHeight()
	{
		// Reports the title bar's height, or 0 when there is no title bar.
		return ( mTitleBar != null )? mTitleBar.getHeight() : 0;
	}

	/**
	 * ヘッダーバーを設定する
	 */
	public void ktSetHeaderBar(LinearLayout headerBar ){
		mKtHeaderBar = headerBar;
	}

	/**
	 * タイトルバーの表示・未表示を切り替える
	 * @param visibility true ：タイトルバーを表示 false：タイトルバーを非表示
	 */
	public void ktSetHeaderVisibility( boolean visibility ){
		if( visibility ){
			if( mKtHeaderBarHeight > 0 ){
				// A nonzero height can only come from mKtHeaderBar in onDraw, so the header is
				// known to be set here.
				mKtHeaderBar.setVisibility(View.VISIBLE);
				mKtHeaderBarHidden = false;
			}
		} else{
			if( mKtHeaderBarHeight > 0 ){
				mKtHeaderBar.setVisibility(View.GONE);
				mKtHeaderBarHidden = true;
			}
		}
	}


	/**
	 * ブラウザのスクロール位置に応じて、タイトルバーの表示・非表示
	 */
	public void ktUpdateHeaderVisibility() {
		// The header is shown only when the page is scrolled to the very top.
		this.ktSetHeaderVisibility(getScrollY() == 0);
	}

	// タイトルバー非表示を行うブラウザ上部の余白幅
	private static final int MARGINAL_WIDTH = 5;

	@Override
	public void onScrollChanged(int scrollX, int scrollY, int newX, int newY) {
		super.onScrollChanged(scrollX, scrollY, newX, newY);

		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {

			if( mKtHeaderBarHeight > 0 ) {
				if( mKtHeaderBar != null ) {

					if( !mKtHeaderBarHidden ) {
						// For example, with a 100-pixel header it hides once scrollY passes 95.
						if( getScrollY() > mKtHeaderBarHeight - MARGINAL_WIDTH ) {

							ktSetHeaderVisibility(false);
							// WebView内のスクロールを0にする
							setScrollY(0);

						}
					}
				}
			}
		}
	}


	
	@Override
	protected void onDraw(Canvas canvas) {

		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
			if( mKtHeaderBar != null ) {
				// Measured again on every draw, so the threshold follows changes in the header's
				// size.
				mKtHeaderBarHeight = mKtHeaderBar.getHeight();
			}
		}

		super.onDraw(canvas);
	}

	@Override
	public boolean dispatchTouchEvent( MotionEvent event ) {
		if( mTitleBar != null ) {
			int top = getScrollY();

			// Height of the part of the title bar that is visible right now, supplied by the
			// superclass.
			int th = getVisibleTitleHeightCompat();
			float x = event.getX();
			float y = event.getY();

			switch (event.getActionMasked()) {

				case MotionEvent.ACTION_DOWN:
					if (y <= th) {
						// Only a touch that starts within the visible title height is marked as
						// belonging to the title bar.
						mTouchInTitleBar = true;
					}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mTouchMove = false;
					break;

				case MotionEvent.ACTION_MOVE:
					mTouchMove = true;
					break;
			}

			if (mTouchInTitleBar) {
				// The y coordinate is shifted by the scroll offset before the event is handed to
				// the title bar, which then consumes it instead of the page.
				event.setLocation(x, top + y);
				return mTitleBar.dispatchTouchEvent(event);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent( MotionEvent event ) {

		// WebViewのタッチイベント制御を開始する
		switch (event.getAction() & MotionEvent.ACTION_MASK ) {
		case MotionEvent.ACTION_DOWN:
			// Every touch-down is reported to WebViewTouchDetecter, on any Android version.
			WebViewTouchDetecter.getInstance().updateVireChangeMenuVisibility();
			break;
		}

		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {

			switch( event.getAction() ) {

			case MotionEvent.ACTION_DOWN:
				// 始点
				mKtStartTouchX = event.getX();
				mKtStartTouchY = event.getY();
				break;

			case MotionEvent.ACTION_UP:
				// 終点
				mKtNowTouchedX = event.getX();
				mKtNowTouchedY = event.getY();


				// The vertical drop must exceed 90 and also exceed the leftward travel; for
				// example, from (100,200) to (150,320) the drop is 120, which is more than 90 and
				// more than -50, so the header reappears if the page is at the top and the header
				// is hidden.
				if( mKtNowTouchedY - mKtStartTouchY > FLICK_ADJUST
						&& mKtNowTouchedY - mKtStartTouchY > mKtStartTouchX - mKtNowTouchedX ){
					if( getScrollY() == 0 && mKtHeaderBar != null && mKtHeaderBarHidden ){
						ktSetHeaderVisibility( true );
					}
				}

				break;
			}
		}

		// その他の処理を実行
		return super.onTouchEvent(event);
	}

	@Override
	public void onSetEmbeddedTitleBar( View titlebar ) {
		// WebView内での描画は行わない
	}
	
}
