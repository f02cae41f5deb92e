/*
 * Menu action that sets whole-page turning to a fixed value, rebuilds the view and shows a short
 * confirmation toast.
 */
package com.miverel.reader.fbreader.fbreader;

import android.widget.Toast;

import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.zlibrary.core.resources.ZLResource;

public class wholeTurnPageAction extends FBAction {
	private boolean wholeTurn = false;
	
	public wholeTurnPageAction(ReaderApp fbreader,boolean _wholeTurn) {
		super(fbreader);
		wholeTurn = _wholeTurn;
	}  
	
	/**
	 * Visible only when running it would change the current setting.
	 */
	@Override
	public boolean isVisible() {
		return (wholeTurn != readerapp.wholeTurnPageOption.getValue());
	}

	@Override
	protected void run() {
		readerapp.wholeTurnPageOption.setValue(wholeTurn);
		readerapp.clearTextCaches();
		readerapp.repaintView();
		// The message text comes from the resource tree.
		Toast.makeText(Reader.Instance, 
				ZLResource.resource("senskyreaderother").getResource("setok").getValue(),
				Toast.LENGTH_SHORT).show();
	}
}
