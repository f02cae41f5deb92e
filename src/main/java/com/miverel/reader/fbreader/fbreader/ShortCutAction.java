/*
 * Action whose visibility depends on the flag given at construction. isVisible is true only when
 * that flag differs from the reader application's current shortcut-created state.
 */
package com.miverel.reader.fbreader.fbreader;

class ShortCutAction extends FBAction {

	private boolean isCreated = false;

	ShortCutAction(ReaderApp readerapp, boolean iscreate) {
		super(readerapp);
		isCreated = iscreate;
	}

	public boolean isVisible() {
		return isCreated != readerapp.getShortCutIsCreated();
	}

	@Override
	public void run() {
	}
}
