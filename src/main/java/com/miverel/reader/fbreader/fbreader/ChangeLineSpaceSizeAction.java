/*
 * Steps the base style's line spacing through 10, 15, 20, 25, 30 and back to 10, one step per run.
 * A value outside the list, for example 12, gets index -1 and so restarts at 10. Because the font
 * size action sets spacing to 10, the next run here goes to 15. Word height and text caches are
 * reset so the new spacing is laid out.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.zlibrary.core.options.ZLIntegerRangeOption;
import com.miverel.reader.zlibrary.text.view.style.ZLTextStyleCollection;

class ChangeLineSpaceSizeAction extends FBAction {
	private int[] list= new int[] { 10,15,20,25,30 };
	private int index;
	ChangeLineSpaceSizeAction(ReaderApp fbreader) {
		super(fbreader);
	}

	@Override
	public void run() {
		ZLIntegerRangeOption lineSpaceOption =
		ZLTextStyleCollection.Instance().getBaseStyle().LineSpaceOption;
		index=getIndex(lineSpaceOption.getValue());
		index++;
		if(index>=list.length){
			index=0;
		}
		if(index==-1){
			index=0;
		}
		lineSpaceOption.setValue(list[index]);
		readerapp.BookTextView.myWordHeight=-1;
		readerapp.clearTextCaches();
		readerapp.repaintView();
	}


	private int getIndex(int value){
		for(int i=0;i<list.length;i++){
			if(value==list[i]){
				return i;	
			}
		}
		return -1;
	}
}
