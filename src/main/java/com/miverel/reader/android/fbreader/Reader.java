/*
 * Keeps one live reader screen. On create it stores itself in Instance and registers its action
 * objects with the shared ReaderApp. It then restores the stored orientation, copies the bundled
 * book and opens it. Keys, trackball moves and menu items become action ids that ReaderApp runs,
 * and ReaderApp's visible and enabled answers drive the menu. A search intent, at launch or later,
 * runs a text search and shows a popup row of search buttons. Every pause saves the reading
 * position. Leaving for another app adds a floating icon to the window manager, and onStart takes
 * it away again.
 */
package com.miverel.reader.android.fbreader;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.pop.PopupManager;
import com.miverel.pop.PopupThChangeBackground;
import com.miverel.reader.fbreader.fbreader.ColorProfile;
import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.library.ZLibrary;
import com.miverel.reader.zlibrary.core.options.ZLIntegerRangeOption;
import com.miverel.reader.zlibrary.core.options.ZLStringOption;
import com.miverel.reader.zlibrary.core.util.ZLColor;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplicationWindow;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidLibrary;
import com.miverel.reader.zlibrary.ui.android.view.ZLAndroidPaintContext;
import com.miverel.singlebook.tools;
import com.miverel.sunshinereader.logo.StaticData;
import com.miverel.util.MiverelFloatView;

import java.io.File;
import java.util.Map;

/**
 * The launcher: copies the bundled book into the app's folder, opens it and routes keys and the
 * options menu to the reader's actions.
 */
public class Reader extends Activity {
	/**
	 * Set in onCreate; onDestroy clears it only while it still points at the activity being
	 * destroyed, so an older instance's destruction does not wipe a newer one.
	 */
	public static Reader Instance;
	/**
	 * The menu last built by onCreateOptionsMenu; it is cleared together with Instance.
	 */
	public static Menu menuall;
	/** -1, 0 or 1: unspecified, landscape or portrait, as ActivityInfo numbers them. */
	public static final ZLIntegerRangeOption ReaderOrientation = new ZLIntegerRangeOption("LookNFeel", "ReaderOrientation", -1, 1, -1);
	public static final ZLIntegerRangeOption ReaderPaintLintState = new ZLIntegerRangeOption("Options", "ReaderPaintLintState", 0, 2, 0);

	/**
	 * The orientation last set through setRotationMode; without a stored one, it is the activity's
	 * requested orientation at creation.
	 */
	public int myOrientation;
	/**
	 * Reset to 0 whenever a rotation mode is set.
	 */
	public int myChangeCounter;
	/**
	 * Set once a search finds something. While it is set, back clears the results and hides the
	 * search row instead of running its usual action.
	 */
	public boolean isTextSearchControls;
	public boolean isShowBookEndControlPanel;
	public boolean useNewEndPage = true;
	public Bitmap bitmapSelectedBackground;
	/**
	 * Built by the first search that finds something and reused by every later search.
	 */
	private PopupWindow mySearchControls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Instance = this;
		PopupManager.ac = this;
		if (StaticData.getInstance().fullSreenOption.getValue()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.mainreader);
		((ZLAndroidLibrary) ZLibrary.Instance()).setActivity(this);

		// A ReaderApp already in the process is reused, so it keeps its state; only when there is
		// none is one made here.
		ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
		if (readerapp == null) {
			readerapp = new ReaderApp();
		}
		// The actions are registered under fixed ids. Keys, menu items and the search buttons
		// later run them through doAction by these same ids.
		readerapp.addAction("menu", new ShowMenuAction(this, readerapp));
		readerapp.addAction("fun_13", new SearchAction(this, readerapp));
		readerapp.addAction("navigate", new ShowNavigationAction(this, readerapp));
		readerapp.addAction("preferences", new ShowPreferencesAction(this, readerapp));
		readerapp.addAction("displayPreferences", new ShowDisplayPreferencesAction(this, readerapp));
		readerapp.addAction("sleepPreferences", new ShowSleepPreferencesAction(this, readerapp));
		readerapp.addAction("bookInfo", new ShowBookInfoAction(this, readerapp));
		readerapp.addAction("fun_02_1", new ShowTOCActionLoc(this, readerapp));
		readerapp.addAction("fun_02_0", new ShowBookmarksAction(this, readerapp));
		readerapp.addAction("fun_18_01", new NewAddBookmarksAction(this, readerapp));
		// The menu is built once up front on a throwaway PopupMenu's Menu. This fills the window's
		// MenuItem map before any menu key or onPrepareOptionsMenu needs it.
		onCreateOptionsMenu(new android.widget.PopupMenu(this, findViewById(R.id.main_view)).getMenu());

		// A stored orientation other than -1 is applied, and otherwise the current requested one
		// is remembered. If auto rotation is on, the sensor then overrides both.
		if (ReaderOrientation.getValue() != -1) {
			setRotationMode(ReaderOrientation.getValue());
		} else {
			myOrientation = getRequestedOrientation();
		}
		if (ZLAndroidApplication.Instance().AutoOrientationOption.getValue()) {
			setAutoRotationMode();
		}

		final tools t = tools.getInstance(this);
		// The bundled book is copied into the .books folder under StaticData's root, keeping its
		// file name, and that copy is what gets opened. Example: a tools path ending in book.txt
		// opens the root followed by .books/book.txt.
		final String target = StaticData.getPathRoot() + ".books/" + new File(t.getPath()).getName();
		StaticData.getInstance().CopyToFile(t.getPath(), target);
		readerapp.openFile(ZLFile.createFileByPath(target));

		// The help hint animation keeps running at each start until showHelpHintAnimNum reaches
		// its MaxValue.
		if (readerapp.showHelpHintAnimNum.getValue() != readerapp.showHelpHintAnimNum.MaxValue) {
			readerapp.startHintAnim();
		}
		SelectionTools.getInstance().showButtom(true);
		// The launch intent's search is posted to the main view, so it runs once that view is
		// attached. The search popup's showAtLocation needs the attached view's window.
		findViewById(R.id.main_view).post(new Runnable() {
			public void run() {
				search(getIntent());
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		search(intent);
	}

	/** Runs the query of a search intent on the text and shows the search controls when something is found. */
	private void search(Intent intent) {
		// Any other intent, including a plain launch, is ignored.
		if (!Intent.ACTION_SEARCH.equals(intent.getAction())) {
			return;
		}
		final ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
		// A zero result shows a toast and leaves any search row as it was.
		if (readerapp.getTextView().search(intent.getStringExtra(SearchManager.QUERY), true) == 0) {
			Toast.makeText(this, "没有找到要搜索的内容。", Toast.LENGTH_SHORT).show();
			return;
		}
		isTextSearchControls = true;
		if (mySearchControls == null) {
			final LinearLayout panel = new LinearLayout(this);
			// Each pair is an action id and its button label. A tap runs the action and closes the
			// row if isTextSearchControls is no longer set afterwards.
			final String[][] buttons = { { "findPrevious", "上一个" }, { "findNext", "下一个" }, { "findStart", "返回" }, { "clearFindResults", "关闭" } };
			for (final String[] item : buttons) {
				final Button button = new Button(this);
				button.setText(item[1]);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ZLApplication.Instance().doAction(item[0]);
						if (!isTextSearchControls) {
							mySearchControls.dismiss();
						}
					}
				});
				panel.addView(button);
			}
			mySearchControls = new PopupWindow(panel, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A second search while the row is showing reuses it in place.
		if (!mySearchControls.isShowing()) {
			mySearchControls.showAtLocation(findViewById(R.id.main_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/** A plain View result, as the callers expect; the generic one makes showAtLocation ambiguous. */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	@Override
	protected void onPause() {
		final ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
		// With no book model there is no position to save; otherwise the start cursor of the book
		// view is stored on every pause.
		if (readerapp.Model != null) {
			readerapp.Model.Book.storePosition(readerapp.BookTextView.getStartCursor());
		}
		super.onPause();
	}

	/** Leaving for another app puts the floating icon on the screen; a tap on it over a launcher opens its menu. */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// A finishing activity gets no icon. Otherwise the icon goes into the application's window
		// manager with ZLAndroidApplication's layout params, so it stays after this activity's
		// window is gone.
		if (!isFinishing()) {
			final MiverelFloatView icon = new MiverelFloatView(getApplicationContext());
			icon.setImageResource(R.drawable.icon);
			((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).addView(icon, ZLAndroidApplication.Instance().getSenskywmParams());
		}
	}

	/** The reader's own screens are no leave, so they bring no icon. */
	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		// FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from firing when the reader opens its
		// own screens.
		super.startActivityForResult(intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION), requestCode, options);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The attached check matters because removeView throws for a view that is not in the
		// window manager, for example when no icon was added.
		if (MiverelFloatView.ins != null && MiverelFloatView.ins.isAttachedToWindow()) {
			((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).removeView(MiverelFloatView.ins);
		}
	}

	@Override
	protected void onDestroy() {
		// The search popup is dismissed so its window does not outlive the activity.
		if (mySearchControls != null) {
			mySearchControls.dismiss();
		}
		if (Instance == this) {
			Instance = null;
			menuall = null;
			((ZLAndroidLibrary) ZLibrary.Instance()).setActivity(null);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
		if (requestCode == 21 && resultCode == RESULT_OK) {
			// The theme editor's picture, cropped into the file of its custom slot, becomes that slot's background, with the slot's stored text colour.
			final int slot = PopupThChangeBackground.customStyleButtonNum;
			// The slot must be 0 to 4 and picks custompath0 to custompath4; the chosen path is
			// stored as the slot's bgPicPath.
			final String path = new String[] { ZLAndroidPaintContext.custompath0, ZLAndroidPaintContext.custompath1,
				ZLAndroidPaintContext.custompath2, ZLAndroidPaintContext.custompath3, ZLAndroidPaintContext.custompath4 }[slot];
			new ZLStringOption("ReaderStyleBgPic", "bgPicPath" + slot, null).setValue(path);
			// Marks the slot as set and as a picture background. buttonSelectedIndex is the slot
			// plus 5, so slot 2 stores 7.
			getSharedPreferences("customstyle", MODE_WORLD_READABLE).edit().putBoolean("isSet" + slot, true)
				.putBoolean("isPicBg" + slot, true).putInt("buttonSelectedIndex", slot + 5).commit();
			PopupThChangeBackground.customBgPath = path;
			PopupThChangeBackground.bginit();
			readerapp.getColorProfile().BackgroundOption.setValue(ColorProfile.bg4);
			// The text colour is the slot's stored fontColor, or 0 when the slot has none.
			readerapp.getColorProfile().RegularTextOption.setValue(new ZLColor(getSharedPreferences("customstyle", MODE_WORLD_READABLE).getInt("fontColor" + slot, 0)));
			ZLAndroidPaintContext.bitmapbg = null;
		}
		// This runs for every result, such as request 19 from the preference screens. Text laid
		// out under the old settings is dropped and redrawn.
		readerapp.clearTextCaches();
		readerapp.repaintView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		final ZLAndroidApplicationWindow window = ZLAndroidApplication.Instance().myMainWindow;
		// The window's item map is emptied first, so afterwards it holds entries only for this
		// menu's MenuItems.
		window.getMenuItems().clear();
		for (ZLApplication.Menubar.PlainItem item : ZLApplication.Instance().getMenubar().items()) {
			window.addMenuItem(menu, item);
		}
		menuall = menu;
		return true;
	}

	/** The window keeps a closed panel without its content; the next menu key builds it anew. */
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		invalidateOptionsMenu();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		final ZLApplication application = ZLApplication.Instance();
		// Each time the menu opens, every item asks the application by its action id whether it is
		// visible and enabled.
		for (Map.Entry<MenuItem, ZLApplication.Menubar.PlainItem> entry : ZLAndroidApplication.Instance().myMainWindow.getMenuItems().entrySet()) {
			final String id = entry.getValue().getActionId();
			entry.getKey().setVisible(application.isActionVisible(id));
			entry.getKey().setEnabled(application.isActionEnabled(id));
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while search results show clears them and closes the row, and the key goes no
		// further.
		if (keyCode == KeyEvent.KEYCODE_BACK && isTextSearchControls) {
			ZLApplication.Instance().doAction("clearFindResults");
			mySearchControls.dismiss();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key opens the options menu; an open grid, selection or end page is closed instead.
			if (PopuMenu.getInstance().getBasePopuMenu().isShowing()) {
				PopuMenu.getInstance().hideBaseMenu(false);
			} else if (((ReaderApp) ZLApplication.Instance()).SelectionEnabledOption.getValue()) {
				SelectionTools.getInstance().stopDraw();
			} else if (PopuSingleEndPage.getInstance().getPopuEndPage().isShowing()) {
				PopuSingleEndPage.getInstance().finish();
			} else {
				// Only with nothing open does the key reach openOptionsMenu. The menu key is
				// always consumed here, so keyAction's menu id is never run from onKeyDown.
				openOptionsMenu();
			}
			return true;
		}
		// Other keys map to action ids. An enabled action runs and consumes the key; an unmapped
		// key or a disabled action falls to the default handling.
		final String id = keyAction(keyCode);
		final ZLApplication application = ZLApplication.Instance();
		if (id != null && application.isActionEnabled(id)) {
			application.doAction(id);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The release of a key whose action ran is consumed too. Otherwise the default handling,
		// as for back, would act on the key up.
		final String id = keyAction(keyCode);
		if (id != null && ZLApplication.Instance().isActionEnabled(id)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Key-to-action table shared by onKeyDown and onKeyUp; null means the key has no action.
	 */
	private static String keyAction(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return "cancel";
		case KeyEvent.KEYCODE_MENU:
			return "menu";
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return "volumeKeyScrollForward";
		case KeyEvent.KEYCODE_VOLUME_UP:
			return "volumeKeyScrollBackward";
		default:
			return null;
		}
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// The sign of the vertical move picks the scroll direction; a move with no vertical part
		// falls to the default handling.
		if (event.getAction() == MotionEvent.ACTION_MOVE && event.getY() != 0) {
			ZLApplication.Instance().doAction(event.getY() > 0 ? "trackballScrollForward" : "trackballScrollBackward");
			return true;
		}
		return super.onTrackballEvent(event);
	}

	/**
	 * The sensor decides the orientation; the stored ReaderOrientation and myOrientation are left
	 * as they are.
	 */
	public void setAutoRotationMode() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		myChangeCounter = 0;
	}

	/** Stores the mode (-1, 0 or 1) in ReaderOrientation and applies it. */
	public void setRotationMode(int mode) {
		ReaderOrientation.setValue(mode);
		myOrientation = mode;
		// With auto rotation on, the mode is only stored and the sensor keeps control of the
		// screen.
		if (!ZLAndroidApplication.Instance().AutoOrientationOption.getValue()) {
			setRequestedOrientation(mode);
		}
		myChangeCounter = 0;
	}

	/** True when back was used up here: it closed an open settings popup. */
	public boolean backReader() {
		return PopupManager.getInstance().dismissAll();
	}

	public void navigate() {
		PopuMenu.getInstance().showBaseMenu(true);
	}
}
