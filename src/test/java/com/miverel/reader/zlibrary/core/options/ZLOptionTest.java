/*
 * Options with the same group and name share one stored value in ZLSQLiteConfig. A value set
 * through one option object is seen by any new object for that key, even after a fresh
 * ZLSQLiteConfig is built. Each test builds a config first, before any option is read.
 * ZLIntegerRangeOption keeps its value inside its bounds, on write and also on read.
 */
package com.miverel.reader.zlibrary.core.options;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.miverel.reader.zlibrary.core.config.ZLSQLiteConfig;
import com.miverel.reader.zlibrary.core.util.ZLColor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZLOptionTest {
	@Test
	public void valuesAreSharedByKeyAndPersisted() {
		new ZLSQLiteConfig(RuntimeEnvironment.getApplication());
		// The name contains a quote and non-ASCII chars, so the key must be stored and found
		// exactly as given.
		assertEquals(0, new ZLIntegerOption("tocpayinfo", "第1章 'x'", 0).getValue());
		assertNull(new ZLStringOption("ReaderStyleBgPic", "bgPicPath1", null).getValue());
		// The equality shows that 0xFF010203 carries red 1, green 2 and blue 3 in its low three
		// bytes.
		assertEquals(new ZLColor(1, 2, 3), new ZLColorOption("Colors", "bg", new ZLColor(0xFF010203)).getValue());

		new ZLIntegerOption("tocpayinfo", "第1章 'x'", 0).setValue(7);
		new ZLBooleanOption("Options", "showInfo", false).setValue(true);
		new ZLStringOption("ReaderStyleBgPic", "bgPicPath1", null).setValue("/a.png");
		new ZLColorOption("Colors", "bg", new ZLColor(0)).setValue(new ZLColor(10, 20, 30));

		// A second config is built before the values are read back, and they must persist.
		new ZLSQLiteConfig(RuntimeEnvironment.getApplication());
		assertEquals(7, new ZLIntegerOption("tocpayinfo", "第1章 'x'", 0).getValue());
		assertTrue(new ZLBooleanOption("Options", "showInfo", false).getValue());
		assertEquals("/a.png", new ZLStringOption("ReaderStyleBgPic", "bgPicPath1", null).getValue());
		assertEquals(new ZLColor(10, 20, 30), new ZLColorOption("Colors", "bg", new ZLColor(0)).getValue());
	}

	@Test
	public void rangeOptionClamps() {
		new ZLSQLiteConfig(RuntimeEnvironment.getApplication());
		final ZLIntegerRangeOption option = new ZLIntegerRangeOption("Options", "TurnPageTime", 0, 30001, 0);
		option.setValue(40000);
		// 40000 is over the bound, so it is kept at 30001.
		assertEquals(30001, option.getValue());
		option.setValue(-5);
		assertEquals(0, new ZLIntegerRangeOption("Options", "TurnPageTime", 0, 30001, 0).getValue());
		// A plain integer option on the same key writes 99999 without checks. The range option
		// still returns 30001, so the bound is applied on read as well.
		new ZLIntegerOption("Options", "TurnPageTime", 0).setValue(99999);
		assertEquals(30001, option.getValue());
	}
}
