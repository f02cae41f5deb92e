/*
 * Starts the reader activity under Robolectric with native graphics, against the stub server. It
 * prints the text of the page on screen and saves a PNG of the whole window. The test runs only
 * when the start system property is set. The main looper is idled for one second after setup and
 * again after the Back key, so that posted work can finish before the page is read and drawn.
 */
package com.miverel.reader.android.fbreader;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.zlibrary.core.application.ZLApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServer;

/** The start command: mvn -B test -Dtest=StartReader -Dstart=true */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartReader {
	@Test
	public void start() throws Exception {
		// Assume marks the test as skipped, not failed, when the property is absent, so a normal
		// test run passes over it.
		Assume.assumeTrue(System.getProperty("start") != null);
		StubServer.start();
		final Reader reader = Robolectric.buildActivity(Reader.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Back dismisses the first-run hint over the page, as a reader would.
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The page text is read through ZLApplication.Instance(), and the cast expects that
		// instance to be the ReaderApp the activity created.
		System.out.println(ReaderTest.pageText(((ReaderApp) ZLApplication.Instance()).BookTextView));

		final View screen = reader.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so layout must already have run during
		// the idling above; createBitmap throws on a zero width or height.
		final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		final File file = new File("target/reader-screen.png");
		// The relative path resolves against the working directory, and mkdirs creates target/
		// when it is missing.
		file.getParentFile().mkdirs();
		final FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved as " + file.getAbsolutePath());
	}
}
