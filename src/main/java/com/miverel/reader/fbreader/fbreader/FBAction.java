/*
 * Base for the reader's actions: each subclass acts on the ReaderApp handed to its constructor and
 * kept in readerapp.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.zlibrary.core.application.ZLApplication;

public abstract class FBAction extends ZLApplication.ZLAction {
	protected final ReaderApp readerapp;

	public FBAction(ReaderApp fbreader) {
		readerapp = fbreader;
	}
}
