/*
 * Action that, when run, calls endHander on the reader application.
 */
package com.miverel.reader.fbreader.fbreader;

class MoreContentAction extends FBAction {
	MoreContentAction(ReaderApp readerapp) {
		super(readerapp);
	}


	public void run() {
		readerapp.endHander();
	}
}
