/*
 * Action constructed with the reader application; running it has no effect.
 */
package com.miverel.reader.fbreader.fbreader;

public class SetBackgroundAction extends FBAction {
	public SetBackgroundAction(ReaderApp fbreader) {
		super(fbreader);

	}

	@Override
	public void run() {

	}
}
