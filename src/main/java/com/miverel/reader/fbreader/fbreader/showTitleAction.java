/*
 * Menu action that sets the title preference, switches the footer off with a matching height, then
 * clears text caches and repaints so the view is laid out again.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidLibrary;
import com.miverel.reader.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * Menu action that sets whether the book title is shown; one instance exists per target value,
 * passed as _showTitle.
 */
public class showTitleAction extends FBAction {
	private boolean showTitle;
	
	public showTitleAction(ReaderApp fbreader,boolean _showTitle) {
		super(fbreader);
		showTitle = _showTitle;
	}
	
	/**
	 * Shows the item only when choosing it would change the setting, so of the true and false
	 * instances just one is visible.
	 */
	@Override
	public boolean isVisible() {
		return (showTitle != readerapp.showBookTitle.getValue());
	}

	@Override
	protected void run() { 
		readerapp.showBookTitle.setValue(showTitle);
		readerapp.showFooterOption.setValue(false);

		ZLAndroidWidget widget =
			((ZLAndroidLibrary)ZLAndroidLibrary.Instance()).getWidget();
		
		if(readerapp.showFooterOption.getValue() == true){
			readerapp.FooterHeightOption.setValue(12);
			if(widget.openTurnPageOption.getValue() == true)
				widget.isinit = false;
		}else{
			readerapp.FooterHeightOption.setValue(0); 
			if(widget.openTurnPageOption.getValue() == true)
				widget.isinit = false;;
		}
		
		readerapp.clearTextCaches();
		readerapp.repaintView();
	}
	
}
