/*
 * Starts text selection by asking the shared SelectionTools instance to begin drawing, and keeps
 * no state of its own.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.android.fbreader.SelectionTools;

public class StartSelectionAction extends FBAction {

	public StartSelectionAction(ReaderApp fbreader) {
		super(fbreader);
	}

	@Override
	protected void run() {
		
		SelectionTools.getInstance().startDraw();
	}

}
