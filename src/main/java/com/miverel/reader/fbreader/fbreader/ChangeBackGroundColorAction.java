/*
 * Cycles the background color of the active color profile through a fixed palette, one step per
 * run, then drops the cached background bitmap and text caches and repaints. The night profile is
 * refused with a toast; the day profile uses list_day, and any other profile uses list_night.
 */
package com.miverel.reader.fbreader.fbreader;

import android.widget.Toast;

import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.zlibrary.core.options.ZLColorOption;
import com.miverel.reader.zlibrary.core.util.ZLColor;
import com.miverel.reader.zlibrary.ui.android.view.ZLAndroidPaintContext;

class ChangeBackGroundColorAction extends FBAction {
	
	private ZLColor[] list_night = new ZLColor[]
			{ 
										new ZLColor(0, 0, 0),
										new ZLColor(250, 240, 200),
										new ZLColor(190, 190, 190),
										ColorProfile.bg0,
										ColorProfile.bg1,
										ColorProfile.bg2,
										ColorProfile.bg3
										};
	private ZLColor[] list_day = new ZLColor[]
			{ 
					new ZLColor(222, 239, 214),
					new ZLColor(181, 235, 181),
					new ZLColor(203, 211, 212),
					ColorProfile.bg2,
					ColorProfile.bg0,
					ColorProfile.bg3
					};
	private ZLColor[] list=null;
	private int index;
	ChangeBackGroundColorAction(ReaderApp fbreader) {
		super(fbreader);
	}

	@Override
	public void run() {
		if(readerapp.getColorProfileName().equals(ColorProfile.NIGHT)){
			Toast.makeText(Reader.Instance, "黑天模式不能换背景。", Toast.LENGTH_SHORT).show();
			return;
		}
		final ZLColorOption backgroundOption =
				readerapp.getColorProfile().BackgroundOption;
		if(readerapp.getColorProfileName().equals(ColorProfile.DAY)){
			list=list_day;
		}else{
			list=list_night;
		}

		// A color not in the palette gives -1, which the increment turns into 0, so an unknown
		// color restarts at the first entry. The last entry wraps too: in list_day, index 5
		// becomes 6, which equals the length, so it resets to 0.
		index=getIndex(backgroundOption.getValue());
		index++;
		if(index>=list.length){
			index=0;
		}
		if(index==-1){
			index=0;
		}
		backgroundOption.setValue(list[index]);
		// The static background bitmap is cleared so the next paint does not reuse the old one.
		ZLAndroidPaintContext.bitmapbg=null;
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
