/*
 * Action constructed with the reader application; running it has no effect.
 */
package com.miverel.reader.fbreader.fbreader;

public class OpenFileAction extends FBAction {

	public OpenFileAction(ReaderApp fbreader) {
		super(fbreader);

	}

	@Override
	public void run() {
	}
}
