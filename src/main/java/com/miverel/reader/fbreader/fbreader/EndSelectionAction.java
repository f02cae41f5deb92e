/*
 * Action that ends selection drawing by calling stopDraw on the shared SelectionTools instance.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.android.fbreader.SelectionTools;

public class EndSelectionAction extends FBAction {
	public EndSelectionAction(ReaderApp fbreader) {
		super(fbreader);
	}

	protected void run() {
		SelectionTools.getInstance().stopDraw();
	}

}
