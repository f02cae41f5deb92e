/*
 * Shows a full-screen end-of-book popup over the reader's main view, with the book title, closing
 * messages and two buttons: one closes the popup, the other closes it and then calls
 * GoToBookCity(1). One eagerly created instance owns the popup, its inflated layout and the view
 * fields. Each showSingleEndPage call rebuilds the popup, fills the texts, attaches it, and then
 * posts a code to a Handler that fades the layout in or switches its visibility. Every way of
 * closing it goes through finish: the buttons, a Back or Menu key-down, and a touch above the
 * popup. finish posts an instant hide and dismisses the popup.
 */
package com.miverel.reader.android.fbreader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.core.resources.ZLResource;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;
import com.miverel.singlebook.tools;

@SuppressWarnings("deprecation")
public final class PopuSingleEndPage {

	/**
	 * Created when the class is first loaded, so Reader.Instance must already be set by then. The
	 * loading thread must also have a Looper, because the field initializers read Reader.Instance
	 * and build a Handler bound to the current thread.
	 */
	private static PopuSingleEndPage ourInstance = new PopuSingleEndPage();
	
	private LinearLayout baseLayout;
	private PopupWindow popuEndPage;
	
	/**
	 * Set on every show by initBaseMenuData, so onClickListener can tell the two buttons apart
	 * with equals.
	 */
	Button bookCity;
	Button close;
	TextView booktitle;
	TextView readendtext;
	TextView readendtext1; 
	TextView readendtext2;

	/**
	 * Only a key-down of Back or Menu closes a showing popup. Every key event returns true, so it
	 * is consumed while the layout holds focus.
	 */
	private OnKeyListener onkeybase=new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction()==KeyEvent.ACTION_DOWN) 
			{ 
				switch(keyCode) 
				{ 
				case KeyEvent.KEYCODE_BACK: //back功能使用
				case KeyEvent.KEYCODE_MENU: //menu
					{
						if (popuEndPage.isShowing()) {
							finish();
						}
					}
					break;
				}
			}
			return true;
		}
	};
	
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Fetched on each click rather than taken from the field captured at construction.
			final ReaderApp readerapp = (ReaderApp)ZLApplication.Instance();
			try {
				if(view.equals(close)){
					finish();
				} else if(view.equals(bookCity)) {
					// The page is closed first, so the popup is already gone when GoToBookCity(1)
					// runs.
					finish();
					readerapp.GoToBookCity(1);
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
        }		
	};
	
	/**
	 * Hides without animation.
	 */
	public void finish() {
		hideSingleEndPage(false);
	}

	public static PopuSingleEndPage getInstance() {
		return ourInstance;
	}

	/**
	 * Returns the popup built by the latest initBasePopuWindow call. Each show replaces it, so
	 * callers should fetch it again rather than keep a reference.
	 */
	public PopupWindow getPopuEndPage() {
		return popuEndPage;
	}
	
	private final ZLResource myResource = ZLResource.resource("PopuEndPage");
	/**
	 * Captured once when the singleton is built; its Book fields are read again at each show by
	 * initBaseMenuData.
	 */
	final ReaderApp readerapp = (ReaderApp)ZLApplication.Instance();
	
	/**
	 * Must run after initBasePopuWindow, because it looks up views in the freshly inflated
	 * baseLayout. It first writes default texts, then overwrites them from the PopuEndPage
	 * resources only for book type 0.
	 */
	private void initBaseMenuData() {
		
		Button bookCity = (Button) baseLayout.findViewById(R.id.button3);
		bookCity.setOnClickListener(onClickListener);
		this.bookCity = bookCity;
		
		Button close = (Button) baseLayout.findViewById(R.id.close);
		close.setOnClickListener(onClickListener);
		this.close = close;
		
		TextView text1 = (TextView) baseLayout.findViewById(R.id.TextView01);
		TextView text2 = (TextView) baseLayout.findViewById(R.id.readendtext);
		TextView text3 = (TextView) baseLayout.findViewById(R.id.readendtext1);
		TextView text4 = (TextView) baseLayout.findViewById(R.id.readendtext2);
		
		this.booktitle = text1;
		this.readendtext = text2;
		this.readendtext1 = text3;
		this.readendtext2 = text4;	
		
	
		text1.setText(tools.getInstance(Reader.Instance).getBookName());
		
		text2.setText("本书已读完，感谢阅读");
		text3.setText("感谢您支持正版阅读，支持辛勤的作者！");
		text4.setText("   ");
		
		if(readerapp.Model.Book.getBooktype()==0){
			
			// With downloaded content, only the readOver line stays visible, because
			// continueDownload is set but hidden at once. Without it, readOverNowNoRes and
			// shujiaread both show. Other book types keep the defaults, with the fourth line
			// holding spaces.
			if(readerapp.Model.Book.isHasDowloandContent()){	
				text2.setText(myResource.getResource("readOver").getValue());
				text3.setText(myResource.getResource("continueDownload").getValue());
				text3.setVisibility(View.GONE);
				text4.setVisibility(View.GONE);
			}else{
				text2.setText(myResource.getResource("readOverNowNoRes").getValue());
				text3.setText(myResource.getResource("shujiaread").getValue());	
				text3.setVisibility(View.VISIBLE);
				text4.setVisibility(View.GONE);	
			}
		}
	}
	
	Context context = Reader.Instance.getApplicationContext();
	
	private PopuSingleEndPage() {
		initBasePopuWindow();
	}
	
	private void initBasePopuWindow() {
		// Inflated anew on every call, so views and listeners from an earlier show are dropped.
		baseLayout = (LinearLayout)Reader.Instance.getLayoutInflater().inflate(R.layout.reader_singleendpage, null);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		baseLayout.setOnKeyListener(this.onkeybase);
		popuEndPage = new PopupWindow(baseLayout,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popuEndPage.setOutsideTouchable(false);
		
		popuEndPage.setBackgroundDrawable(Reader.Instance.getResources().getDrawable(R.drawable.reader_endpage_body_bg));
		// Focusable so that key events reach baseLayout's key listener.
		popuEndPage.setFocusable(true);
		
		popuEndPage.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A negative y is a touch above the popup's top edge and closes the page.
				// Returning false lets the event continue to normal handling.
				if (event.getY() < 0) {
					finish();
				}
				return false;
			}
		});
		
		popuEndPage.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				// Runs on every dismissal and undoes the FLAG_FORCE_NOT_FULLSCREEN that
				// ShowMenuAction adds under the same option.
				if (ZLAndroidApplication.Instance().ShowStatusBarWhenMenuIsActiveOption.getValue()) {
					Reader.Instance.getWindow().clearFlags(LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				}
			}		
		});
		
		popuEndPage.update();
	}
	
	/**
	 * Builds a fresh popup and fresh texts on every call and anchors them at the bottom centre of
	 * main_view. The Handler applies the queued code only after this call returns, so the fade or
	 * instant show acts on an already attached layout.
	 */
	public void showSingleEndPage(boolean animate) {
		initBasePopuWindow();
		initBaseMenuData();
			
			popuEndPage.showAtLocation(Reader.Instance.findViewById(R.id.main_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			baseVisibilityHandler.sendEmptyMessage(animate ? VisibilityAction.SHOW_ANIMATED_ALPHA : VisibilityAction.SHOW_INSTANTLY);
			
	}
	
	public void hideSingleEndPage(boolean animate) {
		
		try{
			// Cleared first, so the flag is reset even if a later step throws.
			Reader.Instance.isShowBookEndControlPanel=false;
			// The Handler processes this hide later, after the dismiss below has already run.
			baseVisibilityHandler.sendEmptyMessage(animate ? VisibilityAction.HIDE_ANIMATED_ALPHA : VisibilityAction.HIDE_INSTANTLY);
			
			if (popuEndPage.isShowing()) {
				popuEndPage.dismiss();
			}
		}catch (Exception e) {
			initBasePopuWindow();
		}
	}
	
	/**
	 * Maps each VisibilityAction code to a fade, a slide or an instant visibility change, and only
	 * prints failures.
	 */
	private Handler baseVisibilityHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				switch (msg.what) {
				case VisibilityAction.SHOW_ANIMATED_ALPHA:
					fade(baseLayout, View.VISIBLE, 0.0f, 1.0f);
					break;
				case VisibilityAction.SHOW_ANIMATED_TRANSLATE:
					slide(baseLayout, View.VISIBLE, Reader.Instance.getWindowManager().getDefaultDisplay().getWidth(), 0.0f);
					break;
				case VisibilityAction.SHOW_INSTANTLY:
					baseLayout.setVisibility(View.VISIBLE);
					
					break;
				case VisibilityAction.HIDE_ANIMATED_ALPHA:
					fade(baseLayout, View.GONE, 1.0f, 0.0f);
					break;
				case VisibilityAction.HIDE_ANIMATED_TRANSLATE:
					slide(baseLayout, View.GONE, 0.0f, Reader.Instance.getWindowManager().getDefaultDisplay().getWidth());
					break;
				case VisibilityAction.HIDE_INSTANTLY:
					baseLayout.setVisibility(View.GONE);
					break;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Message codes for baseVisibilityHandler; the values must stay distinct.
	 */
	private interface VisibilityAction {
		int SHOW_ANIMATED_ALPHA = 0;
		int SHOW_INSTANTLY = 1;
		int HIDE_ANIMATED_ALPHA = 2;
		int HIDE_INSTANTLY = 3;
		int SHOW_ANIMATED_TRANSLATE = 4;
		int HIDE_ANIMATED_TRANSLATE = 5;
	}
	
	private void slide(View view, int visibility, float fromXDelta, float fromYDelta) {
		Animation translate = new TranslateAnimation (fromXDelta, 0 , fromYDelta, 0);
		translate.setDuration(500);
		view.startAnimation(translate);
		view.setVisibility(visibility);
	}

	/**
	 * Starts a 500 ms alpha animation and sets the final visibility at once, without waiting for
	 * the animation to end.
	 */
	private void fade(View view, int visibility, float fromAlpha, float toAlpha) {
		Animation alpha = new AlphaAnimation(fromAlpha, toAlpha);
		alpha.setDuration(500);
		view.startAnimation(alpha);
		view.setVisibility(visibility);
	}
}
