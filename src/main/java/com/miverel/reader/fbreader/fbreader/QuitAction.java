/*
 * Action that closes the reader window by calling closeWindow on the reader application.
 */
package com.miverel.reader.fbreader.fbreader;

class QuitAction extends FBAction {
	QuitAction(ReaderApp readerapp) {
		super(readerapp);
	}

	public void run() {
		readerapp.closeWindow();
	}
	
}
