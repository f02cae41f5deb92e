/*
 * Action that rotates the screen when canRotateScreen allows it and otherwise shows a fixed short
 * toast. isVisible returns true in every case.
 */
package com.miverel.reader.fbreader.fbreader;

import android.widget.Toast;

import com.miverel.reader.android.fbreader.Reader;

class RotateAction extends FBAction {

	RotateAction(ReaderApp readerapp) {
		super(readerapp);

	}

	public void run() {
		if (readerapp.canRotateScreen()) {
			readerapp.rotateScreen();
		} else {
			Toast.makeText(Reader.Instance, "自动旋转屏幕时不能翻转屏幕！", Toast.LENGTH_SHORT)
					.show();
		}
	}


	@Override
	public boolean isVisible() {
		return true;
	}
}
