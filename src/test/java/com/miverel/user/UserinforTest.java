/*
 * Checks that Userinfor keeps the email-bind flag as text and reads back true for "true" and false
 * for "false".
 */
package com.miverel.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miverel.reader.zlibrary.core.config.ZLConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserinforTest {
	@Test
	public void emailBindFlagFollowsTheStoredText() {
		// The config is assigned before any get or set uses it.
		Userinfor.config = ZLConfig.Instance();
		Userinfor.setisEmailBind("true");
		assertTrue(Userinfor.getisEmailBind());
		Userinfor.setisEmailBind("false");
		assertFalse(Userinfor.getisEmailBind());
	}
}
