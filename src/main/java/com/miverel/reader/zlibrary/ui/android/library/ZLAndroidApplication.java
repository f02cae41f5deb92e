/*
 * Starts the application. onCreate records this object for Instance(), then creates
 * ZLSQLiteConfig, hands the asset manager to ZLResourceFile, and creates ZLAndroidLibrary,
 * SQLiteBooksDatabase and the menu window, in that order. Instance() returns null until onCreate
 * has run. getSenskywmParams builds its layout parameters once and reuses them afterwards: a
 * wrap-content window anchored top-left, RGBA format, not focusable, letting touches outside it
 * pass to windows behind.
 */
package com.miverel.reader.zlibrary.ui.android.library;

import android.app.Application;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.miverel.reader.fbreader.library.SQLiteBooksDatabase;
import com.miverel.reader.zlibrary.core.config.ZLSQLiteConfig;
import com.miverel.reader.zlibrary.core.filesystem.ZLResourceFile;
import com.miverel.reader.zlibrary.core.options.ZLBooleanOption;

public class ZLAndroidApplication extends Application {
	private static ZLAndroidApplication ourApplication;

	public static ZLAndroidApplication Instance() {
		return ourApplication;
	}

	public final ZLBooleanOption AutoOrientationOption = new ZLBooleanOption("LookNFeel", "AutoOrientation", false);
	public final ZLBooleanOption ShowStatusBarWhenMenuIsActiveOption = new ZLBooleanOption("LookNFeel", "ShowStatusBarWithMenu", false);
	public final ZLBooleanOption usePopuWindowMenuOption = new ZLBooleanOption("LookNFeel", "usePopuWindowMenu", true);

	public ZLAndroidApplicationWindow myMainWindow;
	private WindowManager.LayoutParams mySenskywmParams;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the other objects are built, so they can already reach the application
		// through Instance().
		ourApplication = this;
		new ZLSQLiteConfig(this);
		ZLResourceFile.setAssetManager(getAssets());
		new ZLAndroidLibrary(this);
		new SQLiteBooksDatabase(this);
		myMainWindow = new ZLAndroidApplicationWindow(this);
	}

	public WindowManager.LayoutParams getSenskywmParams() {
		if (mySenskywmParams == null) {
			mySenskywmParams = new WindowManager.LayoutParams();
			mySenskywmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			mySenskywmParams.format = PixelFormat.RGBA_8888;
			mySenskywmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			mySenskywmParams.gravity = Gravity.LEFT | Gravity.TOP;
			mySenskywmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			mySenskywmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		return mySenskywmParams;
	}
}
