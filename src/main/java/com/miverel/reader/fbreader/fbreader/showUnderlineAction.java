/*
 * Menu action that steps through underline states on each run, then clears text caches and
 * repaints.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.zlibrary.core.options.ZLIntegerRangeOption;

public class showUnderlineAction extends FBAction {
	
	public static final ZLIntegerRangeOption UnderlineTypeOption = new ZLIntegerRangeOption("Options", "UnderlineType", 0, 3, 0);

	public showUnderlineAction(ReaderApp fbreader) {
		super(fbreader);
	}

	@Override
	protected void run() {
		// Cycle: off, then on with the current type, then types up to 3, then off with type reset
		// to 0; from off with type 0 that gives on/0, on/1, on/2, on/3, off/0.
		if(readerapp.showUnderlineOption.getValue() && UnderlineTypeOption.getValue() == UnderlineTypeOption.MaxValue){
			readerapp.showUnderlineOption.setValue(false);
			UnderlineTypeOption.setValue(UnderlineTypeOption.MinValue);
		}else if(readerapp.showUnderlineOption.getValue() && UnderlineTypeOption.getValue() < UnderlineTypeOption.MaxValue){
			UnderlineTypeOption.setValue(UnderlineTypeOption.getValue() + 1); 	
		}else if(!readerapp.showUnderlineOption.getValue()){
			readerapp.showUnderlineOption.setValue(true);
		}
		
		readerapp.clearTextCaches();
		readerapp.repaintView();
	}
}
