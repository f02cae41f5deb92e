package com.miverel.reader.android.fbreader;

import static com.miverel.reader.android.fbreader.ReaderTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.pop.PopupManager;
import com.miverel.pop.PopupThAbstract;
import com.miverel.pop.PopupThChangeBackground;
import com.miverel.reader.fbreader.fbreader.ColorProfile;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.core.options.ZLIntegerRangeOption;
import com.miverel.reader.zlibrary.text.view.ZLTextFixedPosition;
import com.miverel.reader.zlibrary.text.view.style.ZLTextStyleCollection;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;
import com.miverel.reader.zlibrary.ui.android.util.ZLAndroidColorUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPopupsTest {
	@Before
	public void fresh() throws Exception {
		reset();
	}

	/** The reader past the hint, with a popup menu built for it. */
	private static Reader reader() throws Exception {
		final Reader reader = ReaderSettingsTest.reader();
		PopupThChangeBackground.customStyleButtonNum = 0;
		PopupThChangeBackground.customStyleButtonNumPre = 0;
		return reader;
	}

	/** The window of PopupManager's current popup. */
	private static PopupWindow current() throws Exception {
		final Field f = PopupManager.class.getDeclaredField("pop_now");
		f.setAccessible(true);
		return ((PopupThAbstract) f.get(PopupManager.getInstance())).mPopupWindow;
	}

	private static int count(Bitmap bitmap, int color) {
		int n = 0;
		for (int y = 0; y < bitmap.getHeight(); ++y) {
			for (int x = 0; x < bitmap.getWidth(); ++x) {
				if (bitmap.getPixel(x, y) == color) {
					++n;
				}
			}
		}
		return n;
	}

	@Test
	public void fontPopupEnlargesTheTextAndBackClosesIt() throws Exception {
		final Reader reader = reader();
		final ZLIntegerRangeOption size = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption;
		final int before = size.getValue();
		final ZLTextFixedPosition end = new ZLTextFixedPosition(app().BookTextView.getEndCursor());
		app().doAction("fun_041");
		final PopupWindow popup = current();
		assertTrue(popup.isShowing());
		final View content = popup.getContentView();
		assertEquals("当前字号：" + before, ((TextView) content.findViewById(R.id.text)).getText().toString());
		content.findViewById(R.id.right_button).performClick();
		idle();
		assertEquals(before + 2, (int) size.getValue());
		assertEquals("当前字号：" + (before + 2), ((TextView) content.findViewById(R.id.text)).getText().toString());
		assertEquals(before + 2 - size.MinValue, ((SeekBar) content.findViewById(R.id.progress)).getProgress());
		assertTrue(new ZLTextFixedPosition(app().BookTextView.getEndCursor()).compareTo(end) < 0);

		// back closes the popup and leaves the reader open
		key(reader, KeyEvent.KEYCODE_BACK);
		assertFalse(popup.isShowing());
		assertFalse(reader.isFinishing());

		// a size set on the 更多 panel shows when the popup opens again; the next back closes it, the one after leaves
		final PopupWindow panel = more();
		panel.getContentView().findViewById(R.id.buttonFontSize1).performClick();
		panel.dismiss();
		idle();
		final int set = size.getValue();
		assertNotEquals(before + 2, set);
		app().doAction("fun_041");
		assertTrue(popup.isShowing());
		assertEquals("当前字号：" + set, ((TextView) content.findViewById(R.id.text)).getText().toString());
		assertEquals(set - size.MinValue, ((SeekBar) content.findViewById(R.id.progress)).getProgress());
		// the theme popup's button takes its place
		app().doAction("fun_03");
		assertFalse(popup.isShowing());
		assertTrue(current().isShowing());
		key(reader, KeyEvent.KEYCODE_BACK);
		assertFalse(current().isShowing());
		assertFalse(popup.isShowing());
		key(reader, KeyEvent.KEYCODE_BACK);
		assertTrue(reader.isFinishing());
	}

	@Test
	public void brightnessSliderFromTheMenu() throws Exception {
		final Reader reader = reader();
		ZLAndroidApplication.Instance().usePopuWindowMenuOption.setValue(false);
		tap(reader, 0.5f);
		final Intent intent = shadowOf(reader).getNextStartedActivity();
		final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
		final GridView grid = (GridView) menu.findViewById(R.id.gridview);
		int position = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); ++i) {
			if ("fun_01".equals(((ZLApplication.Menubar.PlainItem) ((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("PlainItem")).getActionId())) {
				position = i;
			}
		}
		grid.performItemClick(null, position, position);
		idle();
		final PopupWindow bar = PopuMenu.getInstance().getBasePopuMenu();
		assertTrue(bar.isShowing());
		final SeekBar slider = (SeekBar) bar.getContentView().findViewById(R.id.progress);
		assertEquals(100, slider.getMax());
		shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 70, true);
		assertEquals(0.7f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(70, slider.getProgress());
		bar.getContentView().findViewById(R.id.right_button).performClick();
		assertEquals(0.8f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		assertTrue(((TextView) bar.getContentView().findViewById(R.id.centertext)).getText().toString().endsWith("80"));
	}

	@Test
	public void themesPresetsAndCustomColour() throws Exception {
		final Reader reader = reader();
		app().doAction("fun_12_1");
		app().doAction("fun_03");
		final View content = current().getContentView();
		assertTrue(current().isShowing());

		// a preset in night mode: back to day, then the preset's page and text colours
		content.findViewById(R.id.bb03).performClick();
		idle();
		assertEquals(ColorProfile.DAY, app().getColorProfileName());
		assertEquals(ColorProfile.bg0, app().getColorProfile().BackgroundOption.getValue());
		Bitmap page = screen(reader);
		assertEquals(ZLAndroidColorUtil.rgb(ColorProfile.bg0), page.getPixel(1, page.getHeight() / 2));
		assertTrue(count(page, 0xff07122d) > 100);
		assertFalse(content.findViewById(R.id.bb03).isEnabled());

		// an empty custom slot opens the editor; dragging the square marker picks the background
		content.findViewById(R.id.bb0101).performClick();
		idle();
		final View editor = PopupThChangeBackground.instance.popupWindow;
		final View picker = ((ViewGroup) editor).getChildAt(0);
		assertTrue(picker instanceof ColorPickerView);
		final android.util.DisplayMetrics dm = reader.getResources().getDisplayMetrics();
		final int side = Math.min(dm.widthPixels, dm.heightPixels) / 5 * 4;
		final float rect = 25 + (side - 50) / 3;
		touch(picker, MotionEvent.ACTION_DOWN, rect, rect);
		touch(picker, MotionEvent.ACTION_MOVE, 40, side - 60);
		touch(picker, MotionEvent.ACTION_UP, 40, side - 60);
		final int chosen = reader.getSharedPreferences("customstyle", Context.MODE_PRIVATE).getInt("bgColor0", 0) | 0xff000000;
		assertNotEquals(ZLAndroidColorUtil.rgb(ColorProfile.bg0), chosen);
		assertEquals(chosen, ZLAndroidColorUtil.rgb(app().getColorProfile().BackgroundOption.getValue()));

		// reopened: another preset, then the custom slot brings the chosen colour back
		app().doAction("fun_03");
		assertTrue(current().isShowing());
		content.findViewById(R.id.bb04).performClick();
		assertEquals(ColorProfile.bg2, app().getColorProfile().BackgroundOption.getValue());
		assertEquals("主题", ((TextView) content.findViewById(R.id.bb0101)).getText().toString());
		content.findViewById(R.id.bb0101).performClick();
		idle();
		assertEquals(chosen, ZLAndroidColorUtil.rgb(app().getColorProfile().BackgroundOption.getValue()));
		page = screen(reader);
		assertEquals(chosen, page.getPixel(1, page.getHeight() / 2));
	}

	@Test
	public void eachPresetPageIsItsSwatch() throws Exception {
		final Reader reader = reader();
		app().doAction("fun_03");
		final View content = current().getContentView();
		for (int id : new int[] { R.id.bb01, R.id.bb02, R.id.bb03, R.id.bb04, R.id.bb05 }) {
			content.findViewById(id).performClick();
			idle();
			final Bitmap page = screen(reader);
			assertEquals(((ColorDrawable) content.findViewById(id).getBackground()).getColor(), page.getPixel(1, page.getHeight() / 2));
		}
		// 夜间: a dark page with its light text
		final Bitmap page = screen(reader);
		assertTrue(Color.red(page.getPixel(1, page.getHeight() / 2)) < 64);
		assertTrue(count(page, 0xffeff3e9) > 100);
	}

	@Test
	public void pictureFromTheEditorBecomesThePage() throws Exception {
		final Reader reader = reader();
		app().doAction("fun_03");
		current().getContentView().findViewById(R.id.bb0202).performLongClick();
		idle();
		PopupThChangeBackground.instance.popupWindow.findViewById(R.id.imagebutton_01).performClick();
		final ShadowActivity.IntentForResult request = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(21, request.requestCode);
		final Uri output = ((Intent) request.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra("output");
		final File file = new File(output.getPath());
		final Bitmap picture = Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(200, 30, 40));
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(png.toByteArray());
		}
		shadowOf(reader).receiveResult(request.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals(ColorProfile.bg4, app().getColorProfile().BackgroundOption.getValue());
		final Bitmap page = screen(reader);
		assertEquals(Color.rgb(200, 30, 40), page.getPixel(1, page.getHeight() / 2));
		// the text in the colour the editor stored for the slot
		final int font = reader.getSharedPreferences("customstyle", Context.MODE_PRIVATE).getInt("fontColor1", 0) | 0xff000000;
		assertNotEquals(Color.BLACK, font);
		assertTrue(count(page, font) > 100);

		// reopened: the slot shows its picture; its editor's 背景 reads 图片
		app().doAction("fun_03");
		final View slot = current().getContentView().findViewById(R.id.bb020);
		assertEquals(Color.rgb(200, 30, 40), ((BitmapDrawable) slot.getBackground()).getBitmap().getPixel(10, 10));
		assertEquals(font, ((TextView) slot).getCurrentTextColor());
		slot.performLongClick();
		idle();
		assertEquals("图片", ((TextView) PopupThChangeBackground.instance.popupWindow.findViewById(R.id.buttonright1)).getText().toString());
	}
}
