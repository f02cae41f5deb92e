/*
 * Turns the footer on or off to the value fixed at construction, and is visible only when that
 * value differs from the current setting. It sets the footer height to 12 or 0. With the page-turn
 * animation option on, it marks the widget for re-initialisation. It then clears caches and
 * repaints so the layout uses the new height.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidLibrary;
import com.miverel.reader.zlibrary.ui.android.view.ZLAndroidWidget;

public
class showFooterAction extends FBAction {
	
	private boolean showFooter;
	
	public showFooterAction(ReaderApp fbreader, boolean showFooter) {
		super(fbreader);
		this.showFooter = showFooter;
	}
	
	@Override
	public boolean isVisible() {
		return showFooter!=readerapp.showFooterOption.getValue();
	}
	
	@Override
	protected void run() {
		readerapp.showFooterOption.setValue(showFooter);
		{
			ZLAndroidWidget widget=((ZLAndroidLibrary)ZLAndroidLibrary.Instance()).getWidget();

			if(readerapp.showFooterOption.getValue())
			{
				readerapp.FooterHeightOption.setValue(12);				
                // Both branches reset isinit, so the animated widget rebuilds with the new footer
                // height.
                if(widget.openTurnPageOption.getValue())
                	widget.isinit=false;
			}
			
			else{
				readerapp.FooterHeightOption.setValue(0);				
                if(widget.openTurnPageOption.getValue())
                	widget.isinit=false;
				}

		}

		
		readerapp.clearTextCaches();
		readerapp.repaintView();
	}
}
