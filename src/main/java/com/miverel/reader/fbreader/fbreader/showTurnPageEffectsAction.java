/*
 * Menu action that applies one of four page-turn styles, chosen by an index, to the shared
 * scrolling preferences and the widget, records the index, and repaints.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.zlibrary.core.library.ZLibrary;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidLibrary;
import com.miverel.reader.zlibrary.ui.android.view.ZLAndroidWidget;

class showTurnPageEffectsAction extends FBAction {
	private int which;

	showTurnPageEffectsAction(ReaderApp fbreader,int which) {
		super(fbreader);
		this.which = which;
	}

	@Override
	public void run() {
		ZLAndroidWidget widget =
			((ZLAndroidLibrary)ZLibrary.Instance()).getWidget();
		
		// 0 turns animation off; 1 animates horizontally with the widget's page-turn option on; 2
		// animates horizontally with it off; 3 animates without horizontal turning. Cases 1 to 3
		// also clear widget.isinit.
		switch(which){
		default:
			break;
		case 0:
			ScrollingPreferences.Instance().AnimateOption.setValue(false);
			ScrollingPreferences.Instance().HorizontalOption.setValue(true);
			widget.openTurnPageOption.setValue(false);
			readerapp.repaintView();
			break;
		case 1:
			ScrollingPreferences.Instance().AnimateOption.setValue(true);
			ScrollingPreferences.Instance().HorizontalOption.setValue(true);
			widget.openTurnPageOption.setValue(true);
			widget.isinit = false;
			readerapp.repaintView();
			break;
		case 2:
			ScrollingPreferences.Instance().AnimateOption.setValue(true);
			ScrollingPreferences.Instance().HorizontalOption.setValue(true);
			widget.openTurnPageOption.setValue(false);
			widget.isinit = false;
			readerapp.repaintView();
			break;
		case 3:
			ScrollingPreferences.Instance().AnimateOption.setValue(true);
			ScrollingPreferences.Instance().HorizontalOption.setValue(false);
			widget.openTurnPageOption.setValue(false);
			widget.isinit = false;
			readerapp.repaintView();
			break;
		}
		
		// The index is stored even for values outside 0 to 3, which change no other preference.
		ScrollingPreferences.Instance().page_turner_which.setValue(which);
		readerapp.repaintView();
	}

}
