/*
 * Reads localized strings from the app's resource asset through ZLResource, which needs
 * ZLResourceFile's asset manager to be set first. getResource calls walk nested nodes, as in
 * dialog, then breakreminder, then ignore. A missing key, even under a missing node, still yields
 * a non-null value, so callers need no null check.
 */
package com.miverel.reader.zlibrary.core.resources;

import static org.junit.Assert.*;

import com.miverel.reader.zlibrary.core.filesystem.ZLResourceFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZLResourceTest {
	@Test
	public void valuesComeFromTheAssetAndMissingKeysAreNotNull() {
		ZLResourceFile.setAssetManager(RuntimeEnvironment.getApplication().getAssets());
		assertEquals("第", ZLResource.resource("senskyreaderother").getResource("start").getValue());
		assertEquals("忽略", ZLResource.resource("dialog").getResource("breakreminder").getResource("ignore").getValue());
		assertNotNull(ZLResource.resource("senskyreaderother").getResource("nokey").getValue());
		assertNotNull(ZLResource.resource("nonode").getResource("nokey").getValue());
	}
}
