/*
 * Action visible only when no model is loaded or the loaded book's TOCTree has no children.
 * Running it blocks the calling thread for two seconds, then shows a fixed short toast.
 */
package com.miverel.reader.fbreader.fbreader;

import android.widget.Toast;

import com.miverel.reader.android.fbreader.Reader;

public final class FormatTxtTocAction extends FBAction{

	public FormatTxtTocAction(ReaderApp fbreader) {
		super(fbreader);
	}
	@Override
	public boolean isVisible() {
		if(readerapp.Model != null && readerapp.Model.TOCTree.hasChildren()){
			return false;
		}
		return true;
	}
	
	@Override
	protected void run() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		Toast.makeText(Reader.Instance, "对不起，生成本地章节目录失败！", Toast.LENGTH_SHORT).show();
	}

}
