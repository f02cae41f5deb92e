/*
 * Action that lets the user pick a page-turning mode from a single-choice dialog. run preselects
 * the stored page_turner_which index among the R.array.pageturner items and shows the dialog. The
 * inner listener maps the picked index onto the animation, horizontal and turn-page options,
 * repaints, stores the index and dismisses the dialog.
 */
package com.miverel.reader.fbreader.fbreader;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.zlibrary.core.library.ZLibrary;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidLibrary;
import com.miverel.reader.zlibrary.ui.android.view.ZLAndroidWidget;

class ShowPageTurnerChoiceAction extends FBAction {

	ShowPageTurnerChoiceAction(ReaderApp readerapp) {
		super(readerapp);
	}

	@Override
	public void run() {
		int page_turner_which = ScrollingPreferences.Instance().page_turner_which
				.getValue();
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				Reader.Instance);
		ChoiceOnClickListener choiceListener = new ChoiceOnClickListener();
		dialogBuilder.setSingleChoiceItems(R.array.pageturner,
				page_turner_which, choiceListener);
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

	private class ChoiceOnClickListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ZLAndroidWidget androidWidget = ((ZLAndroidLibrary) ZLibrary
					.Instance()).getWidget();
			switch (which) {
			// Choice 0 turns off both animation and the turn-page option but leaves
			// HorizontalOption unchanged.
			case 0:
				ScrollingPreferences.Instance().AnimateOption.setValue(false);
				androidWidget.openTurnPageOption.setValue(false);
				readerapp.repaintView();
				break;
			// Cases 1 to 3 also clear the widget's isinit flag before repainting; case 0 does not.
			case 1:
				ScrollingPreferences.Instance().AnimateOption.setValue(true);
				ScrollingPreferences.Instance().HorizontalOption.setValue(true);
				androidWidget.openTurnPageOption.setValue(true);
				androidWidget.isinit = false;
				readerapp.repaintView();
				break;
			// Cases 2 and 3: animated horizontal or vertical sliding with the turn-page option off.
			case 2:
				ScrollingPreferences.Instance().AnimateOption.setValue(true);
				ScrollingPreferences.Instance().HorizontalOption.setValue(true);
				androidWidget.openTurnPageOption.setValue(false);
				androidWidget.isinit = false;
				readerapp.repaintView();
				break;
			case 3:
				ScrollingPreferences.Instance().AnimateOption.setValue(true);
				ScrollingPreferences.Instance().HorizontalOption.setValue(false);
				androidWidget.openTurnPageOption.setValue(false);
				androidWidget.isinit = false;
				readerapp.repaintView();
				break;
			default:
				break;
			}
			// The index is stored for any value, including one outside 0 to 3. Such a value
			// changes no scrolling option but becomes the preselected item the next time the
			// dialog opens.
			ScrollingPreferences.Instance().page_turner_which.setValue(which);
			dialog.dismiss();
		}
	}
}
