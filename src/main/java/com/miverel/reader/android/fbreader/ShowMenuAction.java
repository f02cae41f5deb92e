/*
 * Toggles the reader's menu. It saves the reading position and may force the status bar visible,
 * then toggles the popup menu or starts MenuActivity; without Reader.menuall it falls back to the
 * system options menu.
 */
package com.miverel.reader.android.fbreader;

import android.content.Intent;
import android.view.WindowManager.LayoutParams;

import com.miverel.reader.fbreader.fbreader.FBAction;
import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;

class ShowMenuAction extends FBAction {
	private final Reader myActivity;
	private PopuMenu pop;

	ShowMenuAction(Reader activity, ReaderApp fbreader) {
		super(fbreader);
		myActivity = activity;
	}

	@Override
	public void run() {
		try{
			// A non-null Reader.menuall selects the app's own menu; otherwise the platform options
			// menu opens and no position is saved.
			if (Reader.menuall != null) {
				if (readerapp.Model != null) {
					readerapp.Model.Book.storePosition(readerapp.BookTextView.getStartCursor());
				}
					
				if (ZLAndroidApplication.Instance().ShowStatusBarWhenMenuIsActiveOption.getValue()) {
					myActivity.getWindow().addFlags(LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				}
				final ZLAndroidApplication application = ZLAndroidApplication.Instance();
				if (application.usePopuWindowMenuOption.getValue()) {
					// Fetched once and then kept in this action.
					if (pop == null) {
						pop = PopuMenu.getInstance();
					}
					// If either the base menu or the sub menu is showing, this run closes it
					// instead of opening again.
					if (pop.getBasePopuMenu().isShowing() || (pop.getSubPopuMenu() !=null && pop.getSubPopuMenu().isShowing()) ) {
						pop.finish();
					} else{
						// Selection drawing stops before the menu appears.
						SelectionTools.getInstance().stopDraw();
						pop.showBaseMenu(true);
					}
				} else {
					final Intent intent = new Intent();
					// With CLEAR_TOP, activities above an existing MenuActivity in the task are
					// closed.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(myActivity, MenuActivity.class);
					myActivity.startActivity(intent);
				}
				
			} else {
				 myActivity.openOptionsMenu();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
