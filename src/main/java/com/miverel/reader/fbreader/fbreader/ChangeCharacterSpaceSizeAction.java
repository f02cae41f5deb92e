/*
 * Steps the base style's character spacing through 0, 1, 2, 3 and back to 0, one step per run,
 * then clears text caches and repaints. A spacing value outside the list, for example 7, gets
 * index -1, which the increment makes 0, so it restarts at 0.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.zlibrary.core.options.ZLIntegerRangeOption;
import com.miverel.reader.zlibrary.text.view.style.ZLTextStyleCollection;

class ChangeCharacterSpaceSizeAction extends FBAction {
	private int[] list= new int[] { 0,1,2,3 };
	private int index;
	ChangeCharacterSpaceSizeAction(ReaderApp fbreader) {
		super(fbreader);
	}

	@Override
	public void run() {
		ZLIntegerRangeOption characterSpaceOption = ZLTextStyleCollection.Instance().getBaseStyle()
				.CharacterSpaceOption;
		index=getIndex(characterSpaceOption.getValue());
		index++;
		if(index>=list.length){
			index=0;
		}
		if(index==-1){
			index=0;
		}
		characterSpaceOption.setValue(list[index]);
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
