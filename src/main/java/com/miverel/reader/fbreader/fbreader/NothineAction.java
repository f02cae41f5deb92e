/*
 * Action that shows a short toast whose text is looked up on every run from the "nofun" entry of
 * the "senskyreaderother" resource group.
 */
package com.miverel.reader.fbreader.fbreader;

import android.widget.Toast;

import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.zlibrary.core.resources.ZLResource;

public class NothineAction extends FBAction {

	public NothineAction(ReaderApp fbreader) {
		super(fbreader);
	}

	@Override
	protected void run() {
		Toast.makeText(Reader.Instance, ZLResource.resource("senskyreaderother").getResource("nofun").getValue(), Toast.LENGTH_SHORT).show();
	}
}
