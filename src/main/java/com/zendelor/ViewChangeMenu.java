/*
 * Builds and drives a horizontal tab switcher strip for a multi-tab web view. Each tab gets a tile
 * with a thumbnail, a loading spinner, a title and a close button, and the tile's views are kept
 * in six parallel lists indexed by tab number. WebPage owns the tab count and the current index,
 * and this class reads both to keep the tiles and the add button in step. Click listeners drive
 * adding, switching and closing tabs, then refresh the header and footer menus. setOnClickLister
 * must run before any tile is created, because new tiles read the static listener fields when they
 * are built.
 */
package com.zendelor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ViewChangeMenu {

	/**
	 * Assigned only at the end of the constructor, so the static builders take the Context as a
	 * parameter instead of reading this field.
	 */
	ExsoulActivity m_activity;
	WebPage m_webPage;
	private LinearLayout m_base;
	/**
	 * True while the strip is shown. It is set at once when hiding starts, even while the
	 * slide-out animation is still running.
	 */
	boolean m_isShowing;
	HorizontalScrollView m_scrollBase;
	private LinearLayout m_btnsBase;

	/**
	 * Outer tile of each tab: the view added to m_btnsBase and the one animated when a tab is
	 * added or closed.
	 */
	ArrayList m_tabBases;
	/**
	 * Clickable thumbnail-and-spinner container of each tab. Its identity is how
	 * ViewButtonClickListener finds the clicked tab, and its background marks the selected tab.
	 */
	ArrayList m_tabBtnBases;
	
	private ArrayList m_tabBtnImages;
	private ArrayList m_tabTitles;
	
	ArrayList m_tabCloseBtns;
	private ArrayList m_tabProgBars;
	
	/**
	 * Static, so the last setOnClickLister call on any instance decides the listener that later
	 * close buttons receive.
	 */
	private static CloseButtonClickListener m_closeButtonClickListener;
	private AddButtonClickListener m_addButtonClickListener;
	private static ViewButtonClickListener m_viewButtonClickListener;
	
	/**
	 * Blocks a second close while a close animation and its delayed removal are still pending.
	 * removeTab and doRemoveTab both check it.
	 */
	boolean m_isTabClosing = false;
	private ImageButton m_addButton;
	
	/**
	 * The tile's outer size is THUMB_WIDTH by THUMB_HEIGHT, and the image inside is 9 smaller each
	 * way, so it is 69 by 81 and centered.
	 */
	public static final int THUMB_WIDTH = 78;
	public static final int THUMB_HEIGHT = 90;
	private static final int PROGRESS_WIDTH = 38;
	private static final int TITLE_HEIGHT = 22;
	private static final int SPACER_WIDTH = 13;
	private static final int CLOSE_BTN_WIDTH = 37;
	private static final int CLOSE_BTN_HEIGHT = 37;
	private static final int ADD_BTN_WIDTH = 39;
	private static final int ADD_BTN_HEIGHT = 39;
	
	/**
	 * Size given to each outer tile in m_btnsBase. BUTTON_BASE_HEIGHT is also the slide distance
	 * used by the show, hide, add and close animations.
	 */
	private static final int BUTTON_BASE_WIDTH = 97;
	private static final int BUTTON_BASE_HEIGHT = 125;


	//コンストラクタ
	public ViewChangeMenu(ExsoulActivity activity, WebPage webPage)
	{
		//タイル型のビューボタンのリストとそれに付帯するViewのリストを作成
		m_tabBases = new ArrayList();
		m_tabBtnBases = new ArrayList();
		
		m_tabBtnImages = new ArrayList();
		
		m_tabTitles = new ArrayList();
		
		m_tabCloseBtns = new ArrayList();
		m_tabProgBars = new ArrayList();
		
		
		// Slot 0 of every list is a null placeholder, so tab numbers start at 1 and list index i
		// is tab i. Each loop in this class runs from 1 to tabCount and relies on this.
		m_tabBases.add(null);
		m_tabBtnBases.add(null);
		
		m_tabBtnImages.add(null);
		
		m_tabTitles.add(null);
		
		m_tabCloseBtns.add(null);
		m_tabProgBars.add(null);
		
		m_base = createBase(activity);
		m_scrollBase = createScrollBase(activity);
		m_btnsBase = createBtnsBase(activity);
		m_addButton = createAddBtn(activity);
		
		// The add button is the only child at first. Tiles are inserted in front of it later by
		// updateBtnLayoutOnAdd.
		m_btnsBase.addView(m_addButton, Utility.layoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		m_scrollBase.addView(m_btnsBase, Utility.layoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		m_base.addView(m_scrollBase, Utility.layoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		m_isTabClosing = false;
		
		m_activity = activity;
		m_webPage = webPage;
	}
	
	
	//追加ボタン
	private static ImageButton createAddBtn(Context context){
		ImageButton addBtn = new ImageButton(context);
		addBtn.setBackgroundResource(R.drawable.add_new_page);
		
		return addBtn;
	}
	
	//レイアウトの生成
	private static LinearLayout createBase(Context context) {
		LinearLayout base = new LinearLayout(context);
		base.setBackgroundResource(R.drawable.viewchange_base); 
		base.setOrientation(LinearLayout.HORIZONTAL);
		base.setGravity(Gravity.LEFT); 
		base.setDrawingCacheEnabled(true);
		// Returning true consumes every touch on the strip, so touches on its empty area do not
		// fall through to the web page underneath.
		base.setOnTouchListener(new View.OnTouchListener() { public boolean onTouch(View v, MotionEvent event) { return true; } });

		return base;
	}
	
	//ボタン配置レイアウトの生成
	private static LinearLayout createBtnsBase(Context context){
		LinearLayout btnsBase = new LinearLayout(context);
		btnsBase.setOrientation(LinearLayout.HORIZONTAL);
		btnsBase.setGravity(Gravity.CENTER_VERTICAL);
		// 左だけpadding
		btnsBase.setPadding(Utility.getPixel(SPACER_WIDTH), 0, 0, 0);
		
		return btnsBase;
	}
	
	//close ボタンの生成
	private static ImageButton createCloseBtn(Context context){
		ImageButton closeBtn = new ImageButton(context);
		closeBtn.setBackgroundResource(R.drawable.viewgroup_tab_closebutton);
		// Reads the static listener at build time. If setOnClickLister has not run yet, this
		// button gets whatever the field holds then.
		closeBtn.setOnClickListener(m_closeButtonClickListener);
		
		
		return closeBtn;
	}
	
	//プログレスバーの生成
	private static ProgressBar createProgressBar(Context context) {
		ProgressBar progBar = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
		// Starts hidden. showProgressBar switches it between VISIBLE and GONE.
		progBar.setVisibility(View.GONE);
		Resources res = context.getResources();
		progBar.setIndeterminateDrawable(res.getDrawable(R.drawable.spinner_white_24));
		
		return progBar;
	}
	
	//スクロールベースの生成
	private static HorizontalScrollView createScrollBase(Context context){
		HorizontalScrollView scrollBase = new HorizontalScrollView(context);
		
		return scrollBase;
	}
	
	//サムネイル画像の生成
	private static ImageView createThumbView(Context context) {
		ImageView thumbView = new ImageView(context);
		// サムネイル画像
		thumbView.setBackgroundResource(R.drawable.viewchange_tab_ink);
		// 仮のデフォルト画像
		thumbView.setImageResource(R.drawable.viewgroup_tab);
		// 画像表示モード
		thumbView.setScaleType(ScaleType.FIT_XY);
		
		return thumbView;
	}
	//タイトルの生成
	private static TextView createTitle(Context context)
	{
		TextView title = new TextView(context);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		// Fully transparent, so the strip background shows behind the title.
		title.setBackgroundColor(Color.argb(0, 0, 0, 0));
		title.setTextColor(Color.WHITE);
		title.setSingleLine(); // 折り返さない
		title.setTextSize(11); // 折り返さなくなったので文字サイズを大きくしてみる
		
		return title;
	}
	/**
	 * Builds one tab tile and appends its views to the end of every list. updateBtnLayoutOnAdd
	 * later takes the tile at index tabCount, so WebPage's tab count must already include the new
	 * tab when the tile is placed.
	 */
	private void createWebPageButton(Context context) {
	
		//全体のレイアウト
		RelativeLayout tabBtnBase = new RelativeLayout(context);
		tabBtnBase.setPadding(Utility.getPixel(3), Utility.getPixel(3), Utility.getPixel(3), 0);
		//縦構成
		LinearLayout tabBtnVerticalBase = new LinearLayout(context);
		tabBtnVerticalBase.setOrientation(LinearLayout.VERTICAL);
		
		//画像の下に配置するテキスト用のレイアウト
		RelativeLayout thumbToTitleBase = new RelativeLayout(context);
		thumbToTitleBase.setBackgroundResource(R.drawable.viewchange_tab);
		thumbToTitleBase.setClickable(true);
		// The thumbnail container, not the outer tile, receives clicks. ViewButtonClickListener
		// therefore searches m_tabBtnBases.
		thumbToTitleBase.setOnClickListener(m_viewButtonClickListener);
		
		//サムネイル画像の生成
		ImageView thumbView = createThumbView(context);
		
		//プログレスバーの生成
		ProgressBar progBar = createProgressBar(context);
		//タイトルの生成
		TextView title = createTitle(context);
		
		//消すボタン 右上
		ImageButton closeBtn = createCloseBtn(context);
		
		
		//サムネイルイメージのレイアウト表示
		RelativeLayout.LayoutParams thumbLayout = 
				Utility.layoutParamsR(Utility.getPixel(THUMB_WIDTH-9), 
						Utility.getPixel(THUMB_HEIGHT-9));
		thumbLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		thumbToTitleBase.addView(thumbView, thumbLayout);
		
		RelativeLayout.LayoutParams progressLayout =
				Utility.layoutParamsR(Utility.getPixel(PROGRESS_WIDTH),  Utility.getPixel(PROGRESS_WIDTH));
		progressLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		progressLayout.setMargins(1, 0, 1, 0);
		// Added after the thumbnail, so the spinner draws over the center of the image.
		thumbToTitleBase.addView(progBar, progressLayout);
		
		
		
		tabBtnVerticalBase.addView(thumbToTitleBase, 
				Utility.layoutParams(Utility.getPixel(THUMB_WIDTH), Utility.getPixel(THUMB_HEIGHT)));
		tabBtnVerticalBase.addView(title, 
				Utility.layoutParams(Utility.getPixel(THUMB_WIDTH), Utility.getPixel(TITLE_HEIGHT)));
		RelativeLayout.LayoutParams layout = Utility.layoutParamsR(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
			// The thumbnail-and-title column sits at the bottom of the outer tile. The close
			// button is aligned top-right, so it overlaps the upper right corner of the thumbnail.
			layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		tabBtnBase.addView(tabBtnVerticalBase, layout);
		
		//close 右上
		RelativeLayout.LayoutParams dbtnLayout = 
				Utility.layoutParamsR(Utility.getPixel(CLOSE_BTN_WIDTH), 
						Utility.getPixel(CLOSE_BTN_HEIGHT));
		dbtnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tabBtnBase.addView(closeBtn, dbtnLayout);
		
		
		//ArrayListに登録
		m_tabBtnBases.add(thumbToTitleBase);
		m_tabBases.add(tabBtnBase);
		
		m_tabBtnImages.add(thumbView);
		m_tabCloseBtns.add(closeBtn);
		m_tabProgBars.add(progBar);
		m_tabTitles.add(title);
	}

	/**
	 * Removes tab index from both the strip and WebPage, then picks the new current tab. It keeps
	 * the current index on the same page where possible. It does nothing while a close is pending,
	 * while a custom view is up and its surface is not yet created, or when index is -1.
	 */
	public static void doRemoveTab(int index,
			ViewChangeMenu viewChangeMenu, WebPage webPage, HeaderMenu headerMenu, FooterMenu footerMenu)
	{
		if(viewChangeMenu.isTabClosing()){
			return;
		}
		//カスタムビューが存在している
		if((webPage.getWebChromeClient().getCustomView() != null) && !webPage.getWebChromeClient().getSurfaceCreated()){
			return;
		}
		if(index == -1){
			return;
		}
		
		// Example with tabs 1 to 3, current 3, removing 2: the count becomes 2 and the current
		// index becomes 2, which is still the same page now that it has shifted down.
		if(webPage.getCurrentIndex() > index)//削除するタブより後ろのタブがアクティブになっているなら
		{
			webPage.setTabCount(webPage.getTabCount() - 1);
			webPage.setCurrentIndex(webPage.getCurrentIndex() - 1);

			viewChangeMenu.RemoveButton(index);
			webPage.removeWebPage(index);
		}
		else if(webPage.getCurrentIndex() == index)//削除するタブがアクティブになっているなら
		{
			//最後尾のタブだったら一つ戻す
			if(webPage.getCurrentIndex() == webPage.getTabCount())
			{
				webPage.setCurrentIndex(webPage.getCurrentIndex() - 1);
			}
			
			// The count is reduced before the lists shrink, so the later updateCloseBtnVisibility
			// and setActiveViewButton loop over exactly the tiles that remain.
			webPage.setTabCount(webPage.getTabCount() - 1);
			viewChangeMenu.RemoveButton(index);
			// The closing page is hidden before removal, and the new current page is shown only
			// after removeWebPage has shifted the indexes.
			webPage.setWebPageVisibility(index,false);
			webPage.removeWebPage(index);
			webPage.setWebPageVisibility(webPage.getCurrentIndex(), true);
			// The bring-to-front order leaves the header on top, with the footer below it and this
			// strip below that. The click listeners use the same order.
			viewChangeMenu.bringToFront();
			footerMenu.bringToFront();
			headerMenu.bringToFront();
		}
		else //削除するタブより前のタブがアクティブになっている
		{
			webPage.setTabCount(webPage.getTabCount() - 1);
			viewChangeMenu.RemoveButton(index);
			webPage.removeWebPage(index);
		}
		
		
		
		
		
		// Runs for all three branches, re-highlighting the tile and refreshing the close button,
		// the add button and both menus from the updated WebPage state.
		viewChangeMenu.setActiveViewButton(webPage.getCurrentIndex());
		viewChangeMenu.updateCloseBtnVisibility();
		viewChangeMenu.renewAddButtonVisibility();
		
		headerMenu.renewHeaderMenu(webPage.getCurrentProgress(), webPage.getCurrentUrl(), webPage.getCurrentFavicon());
		footerMenu.renewFooterMenu(webPage.getCurrentWebView(), webPage.getCurrentProgress(), webPage.getTabCount());
		
		
		
	}
	//画面幅の取得
	final int getScreenWidth()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		m_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * Finds which tab owns target by reference equality, scanning tabs 1 to tabCount. Returns -1
	 * if no tile matches.
	 */
	public static int getViewIndexFromBtn(ArrayList buttonList, View target, int tabCount)
	{
		for(int i=1; i<=tabCount; i++)
		{
			if(buttonList.get(i) == target)
			{
				return i;
			}
		}
		
		return -1;
	}
	
	static int getViewIndexFromLayout(ArrayList layoutList, View target, int tabCount)
	{
		for(int i=1; i<=tabCount; i++)
		{
			if(layoutList.get(i) == target)
			{
				return i;
			}
		}
		
		return -1;
	}
	//✖ボタン責任
	final void removeTab(int index, HeaderMenu headerMenu, FooterMenu footerMenu)
	{
		// Ignored unless the strip is visible and no other close is running. Otherwise a second
		// tap could schedule two removals for the same index.
		if(m_isShowing && (!m_isTabClosing))
		{
			m_isTabClosing = true;
			TranslateAnimation moveAnim = new TranslateAnimation(0, 0, 0, Utility.getPixel(
					BUTTON_BASE_HEIGHT));
			AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
			// The slide-down and the fade run together for 250 ms.
			AnimationSet anim = new AnimationSet(true);
			anim.addAnimation(moveAnim);
			anim.addAnimation(alphaAnim);
			anim.setDuration(250);
			anim.setAnimationListener(new AnimationListener() {

				public void onAnimationEnd(Animation animation) {
					((RelativeLayout)m_tabBases.get(index)).setVisibility(View.INVISIBLE);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// The flag has to be cleared before doRemoveTab is called, because
							// doRemoveTab returns early while a close is pending.
							m_isTabClosing = false;

							doRemoveTab(index, ViewChangeMenu.this, m_webPage, headerMenu, footerMenu);
						}
					}, 100);
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {}
			});
			((RelativeLayout)m_tabBases.get(index)).startAnimation(anim);
		}
	}
	/**
	 * Removes the tile from the row, then removes the entry at index from each of the six lists.
	 * This shifts later tabs down by one, so list index still equals tab number after WebPage
	 * removes its page at the same index.
	 */
	void RemoveButton(int index)
	{
		((RelativeLayout)m_tabBases.get(index)).removeAllViews();
		m_btnsBase.removeView((View)m_tabBases.get(index));
		
		m_tabBases.set(index, null);
		m_tabBtnBases.set(index, null);
		
		m_tabBtnImages.set(index, null);
		m_tabTitles.set(index, null);
		
		m_tabCloseBtns.set(index, null);
		m_tabProgBars.set(index, null);
		
		m_tabBases.remove(index);
		m_tabBtnBases.remove(index);
		
		m_tabBtnImages.remove(index);
		m_tabTitles.remove(index);
		
		m_tabCloseBtns.remove(index);
		m_tabProgBars.remove(index);
	}
	/**
	 * Takes the add button out, appends the tile at index tabCount sized BUTTON_BASE_WIDTH by
	 * BUTTON_BASE_HEIGHT, and puts the add button back so it stays last in the row.
	 */
	private void updateBtnLayoutOnAdd()
	{
		LinearLayout containerBtn = m_btnsBase;
		containerBtn.removeView(m_addButton); // いったん+ボタンを外す
		int tabCount = m_webPage.getTabCount();
		LinearLayout.LayoutParams layoutParam = Utility.layoutParams(Utility.getPixel(BUTTON_BASE_WIDTH), Utility.getPixel(BUTTON_BASE_HEIGHT));
		containerBtn.addView((View)m_tabBases.get(tabCount), layoutParam);
		updateCloseBtnVisibility();
				
		layoutParam = Utility.layoutParams(Utility.getPixel(ADD_BTN_WIDTH), Utility.getPixel(ADD_BTN_HEIGHT));
		layoutParam.rightMargin = Utility.getPixel(SPACER_WIDTH);
		containerBtn.addView(m_addButton, layoutParam); // +ボタンは一番後に配置すべき
	}
	void updateCloseBtnVisibility()
	{
		// Only tab 1's close button is toggled. It is hidden when it is the last tab left, so the
		// final tab cannot be closed from the strip.
		if(m_webPage.getTabCount() == 1){
			((ImageButton)m_tabCloseBtns.get(1)).setVisibility(View.GONE);
		}else{
			((ImageButton)m_tabCloseBtns.get(1)).setVisibility(View.VISIBLE);
		}
			
	}
	public void addViewChangeMenu(RelativeLayout webPageBase)
	{
		RelativeLayout.LayoutParams layout = Utility.layoutParamsR(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, RelativeLayout.ABOVE, Utility.FOOTER_MENU_ID);
		webPageBase.addView(m_base, layout);
		// The strip starts hidden with no animation. The tab index argument is not read when
		// hiding.
		showViewChangeMenu(0, false, false);
	}
	public boolean isViewChangeMenuVisible()
	{
		return m_isShowing;
	}
	/**
	 * Creates and places the tile for the newest tab, then highlights the current tab. The
	 * slide-in animation runs only when there is more than one tab, animation is requested and the
	 * strip is showing.
	 */
	void addWebPageButton(boolean animation)
	{
		//前準備
		WebPage webPage = m_webPage;
		//ボタン作成処理
		createWebPageButton(m_activity);
		updateBtnLayoutOnAdd();
		renewAddButtonVisibility();
		
		
		//Viewアニメーション
		final int currentIndex = webPage.getCurrentIndex();
		setActiveViewButton(currentIndex);
		//最初のタブはアニメーションしない
		if(webPage.getTabCount() != 1 && animation && m_isShowing)
		{
			TranslateAnimation anim = new TranslateAnimation(0, 0, Utility.getPixel(BUTTON_BASE_HEIGHT), 0);
			anim.setDuration(300);
			anim.setAnimationListener(new AnimationListener(){

				public void onAnimationEnd(Animation animation)	{}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {
					// Scrolls right by a large amount so the newly appended tile at the end of the
					// row comes into view.
					m_scrollBase.smoothScrollBy(1000, 0);
					
					// The Handler is created here on the UI thread, so the delayed hide posted
					// from the worker thread runs on the UI thread.
					final Handler handler = new Handler();
					new Thread(new Runnable(){
						public void run() 
						{
							try	{ Thread.sleep(250); } catch(InterruptedException e) { e.printStackTrace(); }
							handler.post(new Runnable(){
								public void run() 
								{
									// Checked again after the 250 ms sleep, because the strip may
									// have been hidden in the meantime.
									if(m_isShowing)
									{
										showViewChangeMenu(currentIndex, false, true);
									}
								}
							});
						}
					}).start();
				}
			});
			((RelativeLayout)m_tabBases.get(webPage.getTabCount())).startAnimation(anim);
		}
	}
	/**
	 * Handles the add button. It refuses while a custom view is up without a surface or when the
	 * tab limit is reached. Otherwise it opens a new page with the user's homepage, then adds the
	 * tile and refreshes the footer with the new tab count.
	 */
	static class AddButtonClickListener implements View.OnClickListener {
		final ViewChangeMenu menu;
		HeaderMenu m_headerMenu;
		FooterMenu m_footerMenu;
		
		public AddButtonClickListener(ViewChangeMenu viewChangeMenu,
				HeaderMenu headerMenu, FooterMenu footerMenu) {
			this.menu = viewChangeMenu;
			m_headerMenu = headerMenu;
			m_footerMenu = footerMenu;
			
		}

		public void onClick(View v) {
			final WebPage webPage = menu.m_webPage;
			if((webPage.getWebChromeClient().getCustomView() != null) && !webPage.getWebChromeClient().getSurfaceCreated()){
				return;
			}
			//タブ追加上限
			if(webPage.getTabCount() >= WebPage.WEBPAGE_MAX_NUM){
				return;
			}
			//タブを開いてホームページを読み込ませる
			webPage.addWebPage(webPage.getUserSetting().m_homepage , false);
			
			menu.addWebPageButton(true);
			m_footerMenu.renewFooterMenu(webPage.getCurrentWebView(), webPage.getCurrentProgress(), webPage.getTabCount());
			
			menu.bringToFront();
			m_footerMenu.bringToFront();
			m_headerMenu.bringToFront();
		}
	}

	public void bringToFront()
	{
		m_base.bringToFront();
	}
	/**
	 * Gives every tile from 1 to tabCount the normal background, then gives the selected
	 * background to currentIndex alone.
	 */
	void setActiveViewButton(int currentIndex)
	{
		int tabCount = m_webPage.getTabCount();
		
		for(int i=1; i<=tabCount; i++)
		{
			((RelativeLayout)m_tabBtnBases.get(i)).setBackgroundResource(R.drawable.viewchange_tab);
		}
		
		((RelativeLayout)m_tabBtnBases.get(currentIndex)).setBackgroundResource(R.drawable.viewchange_tab_selected);
	}

	public void renewAddButtonVisibility()
	{
		
		// The add button disappears once WebPage holds WEBPAGE_MAX_NUM tabs. The add listener
		// applies the same limit.
		if(m_webPage.getTabCount() >= WebPage.WEBPAGE_MAX_NUM){
			m_addButton.setVisibility(View.GONE);
		}
		else{
			m_addButton.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * This overload passes the int to TextView.setText(int), so it is treated as a string resource
	 * id and not as text.
	 */
	public void renewTitle(int index, int title)
	{
		//setWidthはいらんような気がする
		((TextView)m_tabTitles.get(index)).setWidth(THUMB_WIDTH);
		((TextView)m_tabTitles.get(index)).setText(title);
	}

	public void renewTitle(int index, String title)
	{
		//setWidthはいらんような気がする
		((TextView)m_tabTitles.get(index)).setWidth(THUMB_WIDTH);
		((TextView)m_tabTitles.get(index)).setText(title);
	}

	public void showButtonText(int index, boolean show)
	{
		if(show){
			// An empty title stays INVISIBLE even when showing is requested. INVISIBLE, unlike
			// GONE, keeps the title's space, so the tile does not change height.
			if(!((TextView)m_tabTitles.get(index)).getText().toString().equals("")){
				((TextView)m_tabTitles.get(index)).setVisibility(View.VISIBLE);
			}else{
				((TextView)m_tabTitles.get(index)).setVisibility(View.INVISIBLE);
			}
		}else{
			((TextView)m_tabTitles.get(index)).setVisibility(View.INVISIBLE);
		}
	}

	public void updateTabBtnImage(int index, Bitmap image)
	{
		((ImageView)m_tabBtnImages.get(index)).setImageBitmap(image);
	}

	public void showProgressBar(int index, boolean show)
	{
		if(show){
			((ProgressBar) m_tabProgBars.get(index)).setVisibility(View.VISIBLE);
		}else{
			((ProgressBar) m_tabProgBars.get(index)).setVisibility(View.GONE);
		}
		
	}

	/**
	 * Must be called before the first tile is built. Close and view buttons copy the static
	 * listener fields when they are created, while the add button is wired here directly.
	 */
	public void setOnClickLister(HeaderMenu headerMenu, FooterMenu footerMenu)
	{
		//まずはリスナーを作る
		m_addButtonClickListener = new AddButtonClickListener(this, headerMenu, footerMenu);
		m_viewButtonClickListener = new ViewButtonClickListener(this, headerMenu, footerMenu);
		m_closeButtonClickListener = new CloseButtonClickListener(this, this, headerMenu, footerMenu);
		//データをセット
		m_addButton.setOnClickListener(m_addButtonClickListener);
	}
	
	
	public RelativeLayout getButtonBase(int index)
	{
		return (RelativeLayout)m_tabBtnBases.get(index);
	}
	
	public void showViewChangeMenu(int tabIndex, boolean show, boolean anim)
	{
		LinearLayout changeMenu = m_base;
		
		if(show){
			changeMenu.setVisibility(View.VISIBLE);
			if(anim){
				// Slides the strip up from BUTTON_BASE_HEIGHT below over 150 ms.
				TranslateAnimation appearAnim = new TranslateAnimation(0, 0, Utility.getPixel(BUTTON_BASE_HEIGHT), 0);
				appearAnim.setDuration(150);
				changeMenu.startAnimation(appearAnim);
			}
			m_isShowing = true;
			
			//選択中のタブが画面中央に来るようにスクロール
			int left = ((RelativeLayout)m_tabBases.get(tabIndex)).getLeft();
			int right = left + ((RelativeLayout)m_tabBases.get(tabIndex)).getWidth();
			
			
			
			// Centers the selected tile on screen. Example: left 300, width 200 and a 720-pixel
			// screen give 300 + 100 - 360 = 40. HorizontalScrollView clamps targets that fall
			// outside its scroll range.
			int target = (left + (right - left)/2) - getScreenWidth()/2;
			m_scrollBase.scrollTo(target, 0);
		}else{
			if(anim){
				TranslateAnimation disappearAnim = new TranslateAnimation(0, 0, 0, Utility.getPixel(BUTTON_BASE_HEIGHT));
				disappearAnim.setDuration(150);
				disappearAnim.setAnimationListener(new AnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						// GONE is applied only when the slide-out ends, so the animation stays
						// visible. Without animation it is applied at once.
						changeMenu.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationStart(Animation animation) {}
				});
				changeMenu.startAnimation(disappearAnim);
			}
			else{
				changeMenu.setVisibility(View.GONE);
			}
			m_isShowing = false;
		}
	
	}
	
	/**
	 * Handles a tile's close button. It ignores taps when only one tab remains, finds the tab by
	 * matching the tapped button, and starts the animated removal.
	 */
	static class CloseButtonClickListener implements View.OnClickListener {
		
		ViewChangeMenu m_viewChangeMenu;
		final ViewChangeMenu menu;
		HeaderMenu m_headerMenu;
		FooterMenu m_footerMenu;
		
		public CloseButtonClickListener(ViewChangeMenu viewChangeMenu, ViewChangeMenu viewChangeMenu2,
				HeaderMenu headerMenu, FooterMenu footerMenu)
		{
			this.menu = viewChangeMenu;
			m_headerMenu = headerMenu;
			m_footerMenu = footerMenu;
			m_viewChangeMenu = viewChangeMenu2;
		}

		public void onClick(View v) {
			WebPage webPage = menu.m_webPage;
			int tabCount = webPage.getTabCount();
			if(tabCount == 1){
				return;
			}
			
			webPage.updateSpeedDialStatusToNA();
			// The button is matched by identity against the close-button list, because the buttons
			// carry no index of their own.
			int index = getViewIndexFromBtn(menu.m_tabCloseBtns, v, tabCount);
			
			if(index != -1){
				menu.removeTab(index, m_headerMenu, m_footerMenu);
			}
			
		}
		
		
	}
	/**
	 * Handles a tap on a tile. It scrolls that tile toward the screen center and, if it is a
	 * different tab, switches the visible page, refreshes both menus and then hides the strip.
	 */
	static class ViewButtonClickListener implements View.OnClickListener {
		final ViewChangeMenu menu;
		HeaderMenu m_headerMenu;
		FooterMenu m_footerMenu;
		
		public ViewButtonClickListener(ViewChangeMenu viewChangeMenu, 
				HeaderMenu headerMenu, FooterMenu footerMenu){
			this.menu = viewChangeMenu;
			m_headerMenu = headerMenu;
			m_footerMenu = footerMenu;
		}
		public void onClick(View v) {
			WebPage webPage = menu.m_webPage;
			if((webPage.getWebChromeClient().getCustomView() != null) && !webPage.getWebChromeClient().getSurfaceCreated()){
				return;
			}
			
			final int tabCount = webPage.getTabCount();
			int index = getViewIndexFromLayout(menu.m_tabBtnBases, v, tabCount);
			
			//ボタン中央位置
			int buttonLeft = (index - 1) * BUTTON_BASE_WIDTH + BUTTON_BASE_WIDTH/2;
			if(tabCount > 1){
				buttonLeft += SPACER_WIDTH;
			}
			
			buttonLeft = Utility.getPixel(buttonLeft);
			//現在のスクロール位置(画面真ん中)を計算
			int target = buttonLeft - menu.getScreenWidth()/2;
			//ゆっくりスクロール
			menu.m_scrollBase.smoothScrollTo(target, 0);
			
			// Tapping the current tab only scrolls. The page, the menus and the strip's visibility
			// stay as they are.
			if(index == -1 || index == webPage.getCurrentIndex()){
				//色を変えるだけやし画面は出したままでいいので、phoneのメニューボタンなどで出せればいい
				//index -1は+ボタン
			}else{
				// The old page is hidden before the new one is shown, and the current index is
				// updated before the menus read it through the getCurrent methods.
				webPage.setWebPageVisibility(webPage.getCurrentIndex(), false);
				webPage.setWebPageVisibility(index, true);
				
				webPage.setCurrentIndex(index);
				menu.setActiveViewButton(index);
				
				WebView wview = webPage.getCurrentWebView();
				int progress = webPage.getCurrentProgress();
				m_headerMenu.renewHeaderMenu(progress, webPage.getCurrentUrl(), webPage.getCurrentFavicon());
				m_footerMenu.renewFooterMenu(wview, progress, tabCount);
				// In full screen the separate full-screen footer is also pointed at the newly
				// selected WebView.
				if(menu.m_activity.nowFullScreen()){
					menu.m_activity.updateFullScreenFooterMenuOnChangeTab(wview);
				}
				//タブ選択し終わったあとに
				final int i = index;
				// The strip is hidden 100 ms after the switch, and only if it is still showing by
				// then.
				new Handler().postDelayed(new Runnable(){
					public void run()
					{
						//ViewChangeMenuが表示されているなら消す
						if(menu.m_isShowing){
							menu.showViewChangeMenu(i, false, true);
						}
					}
				}, 100);
			}
			
			menu.bringToFront();
			m_footerMenu.bringToFront();
			m_headerMenu.bringToFront();
			
		}
		
	}

	/**
	 * Read by doRemoveTab so that removal is skipped while an animated close is still pending.
	 */
	public boolean isTabClosing() {
		
		return m_isTabClosing;
	}

}
