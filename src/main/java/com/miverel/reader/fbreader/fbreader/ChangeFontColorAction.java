/*
 * Cycles the regular text color of the active color profile through a palette, one step per run,
 * then clears text caches and repaints. The night profile is refused with a toast; the day profile
 * uses list_day, and any other profile uses list_night.
 */
package com.miverel.reader.fbreader.fbreader;

import android.widget.Toast;

import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.zlibrary.core.options.ZLColorOption;
import com.miverel.reader.zlibrary.core.util.ZLColor;

class ChangeFontColorAction extends FBAction {

	/**
	 * Day colors use ZLColor's single-int constructor, while the night list gives red, green and
	 * blue components.
	 */
	private ZLColor[] list_day = new ZLColor[]
			{ 
			new ZLColor(134934),
			new ZLColor(535634),
			new ZLColor(463405),
			new ZLColor(1249549),
			new ZLColor(5183759)
										};
	private ZLColor[] list_night = new ZLColor[]
			{ 
										new ZLColor(255,255,255),
										new ZLColor(120,115,115),
										new ZLColor(50,5,5),
										new ZLColor(0,5,90),
										new ZLColor(0,40,0),
										new ZLColor(220,10,10),
										new ZLColor(0,0,0)
										};
	private ZLColor[] list=null;
	private int index;
	ChangeFontColorAction(ReaderApp fbreader) {
		super(fbreader);
	}

	@Override
	public void run() {
		if(readerapp.getColorProfileName().equals(ColorProfile.NIGHT)){
			Toast.makeText(Reader.Instance, "黑天模式不能换字体色。", Toast.LENGTH_SHORT).show();
			return;
		}
		final ZLColorOption regularTextOption =
				readerapp.getColorProfile().RegularTextOption;
		if(readerapp.getColorProfileName().equals(ColorProfile.DAY)){
			list=list_day;
		}else{
			list=list_night;
		}
		
		// Matching uses ZLColor.equals. Example: a color equal to list_night[6] gives index 6, and
		// the increment makes it 7, which is past the seven entries and wraps to 0. An unmatched
		// color also starts at 0.
		index=getIndex(regularTextOption.getValue());
		index++;
		if(index>=list.length){
			index=0;
		}
		if(index==-1){
			index=0;
		}
		regularTextOption.setValue(list[index]);
		readerapp.clearTextCaches();
		readerapp.repaintView();
		
	}


	private int getIndex(ZLColor value){
		for(int i=0;i<list.length;i++){
			if(value.equals(list[i])){
				return i;	
			}
		}
		return -1;
	}
}
