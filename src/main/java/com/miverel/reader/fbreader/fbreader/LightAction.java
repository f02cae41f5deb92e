/*
 * Action that steps screen brightness through the four LIGHT levels, keeping the step in a
 * persisted option whose range is 0 to 4 and whose default is 1.
 */
package com.miverel.reader.fbreader.fbreader;

import com.miverel.reader.zlibrary.core.library.ZLibrary;
import com.miverel.reader.zlibrary.core.options.ZLIntegerRangeOption;

public class LightAction extends FBAction {

	public static final ZLIntegerRangeOption bgLightOption;

	public static final int[] LIGHT = {20, 30, 40, 50};

	public LightAction(ReaderApp fbreader) {
		super(fbreader);
	}

	static {
		bgLightOption = new ZLIntegerRangeOption("LookNFeel", "bgLight", 0, 4, 1);
	}

	@Override
	protected void run() {
		bgLightOption.setValue(bgLightOption.getValue() + 1);
		// Wrapping at MaxValue keeps the value a valid LIGHT index. From the default 1 the values
		// run 2, 3, 0, 1, so 4 is never used to index LIGHT.
		if (bgLightOption.getValue() == bgLightOption.MaxValue) {
			bgLightOption.setValue(bgLightOption.MinValue);
		}
		ZLibrary.Instance().setScreenBrightness(LIGHT[bgLightOption.getValue()]);
	}

}
