/*
 * Action constructed with the reader application; running it has no effect.
 */
package com.miverel.reader.fbreader.fbreader;

class RemoveShortCutAction extends FBAction {
	RemoveShortCutAction(ReaderApp readerapp) {
		super(readerapp);
	}

	@Override
	public void run() {
	}
}
