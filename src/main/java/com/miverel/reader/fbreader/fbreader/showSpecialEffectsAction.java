/*
 * Sets the same horizontal option as showHorizontalEffectsAction, and is visible whenever the
 * stored value differs. It does not check the page-turn animation option. After setting the value
 * it clears caches, repaints and shows a confirmation toast.
 */
package com.miverel.reader.fbreader.fbreader;

import android.widget.Toast;

import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.zlibrary.core.resources.ZLResource;

public
class showSpecialEffectsAction extends FBAction {
	
	private boolean special;
	
	public showSpecialEffectsAction(ReaderApp fbreader, boolean horizontal) {
		super(fbreader);
		// The constructor's horizontal argument is stored as special.
		this.special = horizontal;
	}
	
	@Override
	public boolean isVisible() {
		final ScrollingPreferences sp = ScrollingPreferences.Instance();
		return !(special==sp.HorizontalOption.getValue());
	}
	
	@Override
	protected void run() {
		final ScrollingPreferences sp = ScrollingPreferences.Instance();	
		sp.HorizontalOption.setValue(special);
		readerapp.clearTextCaches();
		readerapp.repaintView();
		Toast.makeText(Reader.Instance, ZLResource.resource("senskyreaderother").getResource("setok").getValue(), Toast.LENGTH_SHORT).show();
	}
}
