/*
 * Runs the reader's background-style popup. It offers five preset buttons, each pairing a fixed
 * background colour with a fixed text colour, and five custom slots. Each custom slot has two
 * button variants: one is shown only for the selected slot and the other for every remaining slot.
 * Slot state is stored in the "customstyle" SharedPreferences under isSet, isPicBg, bgColor and
 * fontColor plus the slot number, together with buttonSelectedIndex (0..4 for presets, 5..9 for
 * slots); picture paths are stored as ZLStringOption values in group "ReaderStyleBgPic". Click
 * handlers write the colour profile's background and text options, and updateStyleButtons then
 * redraws from the stored state. An unset slot, or a long press, opens a second editor popup whose
 * picture button calls ImageChoice. The static customStyleButtonNum carries the slot between these
 * calls, and customBgPath feeds bginit.
 */
package com.miverel.pop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.bookcity.ImageCache;
import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.fbreader.fbreader.ColorProfile;
import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.zlibrary.core.options.ZLColorOption;
import com.miverel.reader.zlibrary.core.options.ZLStringOption;
import com.miverel.reader.zlibrary.core.util.ZLColor;
import com.miverel.reader.zlibrary.ui.android.util.ZLAndroidColorUtil;
import com.miverel.reader.zlibrary.ui.android.view.ZLAndroidPaintContext;
import com.miverel.sunshinereader.logo.StaticData;
import com.miverel.util.ColorPickerDialog;
import com.miverel.util.net.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * @Description 阅读设置弹出框
 */
public class PopupThChangeBackground extends PopupThAbstract {
	/**
	 * Colour profile captured from reader_app when the instance is created; the handlers below
	 * call reader_app.getColorProfile() again on each use instead.
	 */
	final ColorProfile profile = reader_app.getColorProfile();
	public static int customStyleButtonNumPre = 0;
	/**
	 * Custom slot (0..4) last clicked or long-pressed. ImageChoice and changeBottomBG read it
	 * later to choose the target file and the stored keys, so it must be set before either runs.
	 */
	public static int customStyleButtonNum = 0;
	/**
	 * Points to the most recently constructed instance; the constructor overwrites it.
	 */
	public static PopupThChangeBackground instance = null;
	/**
	 * Template image decoded once in updateStyleButtons. Its width times height is the pixel
	 * budget for slot thumbnails.
	 */
	Bitmap bitmap = null;
	/**
	 * Thumbnails of slots 0..4, rebuilt each time updateStyleButtons draws a picture-backed slot.
	 */
	Bitmap bitmap0 = null;
	Bitmap bitmap1 = null;
	Bitmap bitmap2 = null;
	Bitmap bitmap3 = null;
	Bitmap bitmap4 = null;
	/**
	 * Presets 1..5 map to selected index 0..4. customStyleButtonN and customStyleButtonNPopup both
	 * stand for slot N-1; only their visibility differs.
	 */
	Button 											
	presetButton1 = null,
	presetButton2 = null,
	presetButton3 = null,
	presetButton4 = null,
	presetButton5 = null,
	
	customStyleButton1                                  = null,
	customStyleButton2                                  = null,
	customStyleButton3                                  = null,
	customStyleButton4                                  = null,
	customStyleButton5                                  = null,
	
	customStyleButton1Popup                             = null,
	customStyleButton2Popup                             = null,
	customStyleButton3Popup                             = null,
	customStyleButton4Popup                             = null,
	customStyleButton5Popup                             = null;
	
	/**
	 * Layouts holding the five custom slots, looked up in initMenuPopup.
	 */
	private LinearLayout customStyleButton1Container	= null,
	customStyleButton2Container							= null,
	customStyleButton3Container							= null,
	customStyleButton4Container							= null,
	customStyleButton5Container							= null;	
	
	/**
	 * Eight radii, an x and a y of 8 px for each of the four corners, used for the rounded
	 * solid-colour slot backgrounds.
	 */
	final float []outerR = new float[] { 8, 8, 8, 8, 8, 8, 8,8};
	final RectF inset= new RectF(6, 6, 6, 6);
	final float []innerR = new float[] { 8,8, 8,8, 8, 8, 8, 8};
	/**
	 * Picture file for the slot being applied; the click handler sets it just before calling
	 * bginit.
	 */
	public static String customBgPath = null;

	public View popupWindow;
	private ColorPickerDialog.OnColorChangedListener listtener;
	/**
	 * Hint text shown only when at least one custom slot has been set.
	 */
	private TextView tishi;
	private ZLStringOption myOption = null;
	private Context mContext = null;
	/**
	 * Preset background colours; entry i pairs with list_day_font[i] for i in 0..4. The sixth
	 * entry, bg4, has no preset button and no matching font colour.
	 */
	private ZLColor[] list_day = {ColorProfile.bg5, ColorProfile.bg1, ColorProfile.bg0, ColorProfile.bg2, ColorProfile.bg3, ColorProfile.bg4 } ;
	private ZLColor[] list_day_font = {new ZLColor(0x440c0c), new ZLColor(0x082c52), new ZLColor(0x07122d), new ZLColor(0x524118), new ZLColor(0xeff3e9) } ;
	private static final String PATH = StaticData.getPathRoot() + "image/bg/"; 

	/**
	 * Needs Reader.Instance to exist already, since the context and every later preference read
	 * come from it.
	 */
	public PopupThChangeBackground(int type) {
		super(type);
		mContext = Reader.Instance;
		instance = this;
	}

	/**
	 * Does nothing while already showing. setFocusable(true) lets the window take key and
	 * outside-touch events, and the MATCH_PARENT width makes it span the bottom of main_view.
	 */
	@Override
	public void show() {
		if (!isShow()) {
			// The layout is inflated on the first show only; later shows reuse the same window,
			// with its buttons brought up to date.
			if (mPopupWindow == null) {
				initMenuPopup();
			} else {
				updateStyleButtons();
			}
			mPopupWindow.setFocusable(true);
			mPopupWindow.showAtLocation(PopupManager.ac.findViewById(R.id.main_view), Gravity.BOTTOM
					| Gravity.RIGHT, 0, 0);
		}
	}

	private net netHelper;
	/**设置样式按钮显示状态的时候**/
	public final void updateStyleButtons(){
		// Decoded only once, on the first call, and reused afterwards as the size template.
		if (bitmap == null)
			bitmap = ImageCache.readBitMap(Reader.Instance, R.drawable.reader_style_custom);
		/**获取自定义样式设置**/
		SharedPreferences preference = Reader.Instance.getSharedPreferences("customstyle", Context.MODE_WORLD_READABLE);
		/**获取selectedIndex**/
		int selectedIndex = preference.getInt("buttonSelectedIndex", 0);		
		// Every preset is re-enabled first, so after the check at the end only the one matching
		// the current background is left disabled.
		presetButton1.setEnabled(true);
		presetButton2.setEnabled(true);
		presetButton3.setEnabled(true);
		presetButton4.setEnabled(true);
		presetButton5.setEnabled(true);
		
		// The hint is shown when at least one of the five slots is set.
		if (preference.getBoolean("isSet" + 0, false) || preference.getBoolean("isSet" + 1,false) ||
				preference.getBoolean("isSet" + 2,false) || preference.getBoolean("isSet" + 3,false) ||preference.getBoolean("isSet" + 4,false)) {		
			tishi.setVisibility(View.VISIBLE);//显示出来
		}else {
			tishi.setVisibility(View.GONE);//不显示
		}
		
		// Indices 5..9 select slot index-5. For example, 7 shows customStyleButton3, hides
		// customStyleButton3Popup, and does the reverse for the other four slots. Values above 9
		// match no case and leave visibility as it was.
		if (selectedIndex >= 5) {
			switch(selectedIndex) {
			case 5:
				customStyleButton1.setVisibility(Button.VISIBLE);
				customStyleButton1Popup.setVisibility(Button.GONE);
				customStyleButton2Popup.setVisibility(Button.VISIBLE);
				customStyleButton3Popup.setVisibility(Button.VISIBLE);
				customStyleButton4Popup.setVisibility(Button.VISIBLE);
				customStyleButton5Popup.setVisibility(Button.VISIBLE);
				customStyleButton2.setVisibility(Button.GONE);
				customStyleButton3.setVisibility(Button.GONE);
				customStyleButton4.setVisibility(Button.GONE);
				customStyleButton5.setVisibility(Button.GONE);
				break;
			case 6:
				customStyleButton2.setVisibility(Button.VISIBLE);
				customStyleButton1Popup.setVisibility(Button.VISIBLE);
				customStyleButton2Popup.setVisibility(Button.GONE);
				customStyleButton3Popup.setVisibility(Button.VISIBLE);
				customStyleButton4Popup.setVisibility(Button.VISIBLE);
				customStyleButton5Popup.setVisibility(Button.VISIBLE);
				customStyleButton1.setVisibility(Button.GONE);
				customStyleButton3.setVisibility(Button.GONE);
				customStyleButton4.setVisibility(Button.GONE);
				customStyleButton5.setVisibility(Button.GONE);
				break;
			case 7:
				customStyleButton3.setVisibility(Button.VISIBLE);
				customStyleButton1Popup.setVisibility(Button.VISIBLE);
				customStyleButton2Popup.setVisibility(Button.VISIBLE);
				customStyleButton3Popup.setVisibility(Button.GONE);
				customStyleButton4Popup.setVisibility(Button.VISIBLE);
				customStyleButton5Popup.setVisibility(Button.VISIBLE);
				customStyleButton2.setVisibility(Button.GONE);
				customStyleButton1.setVisibility(Button.GONE);
				customStyleButton4.setVisibility(Button.GONE);
				customStyleButton5.setVisibility(Button.GONE);
				break;
			case 8:
				customStyleButton4.setVisibility(Button.VISIBLE);
				customStyleButton1Popup.setVisibility(Button.VISIBLE);
				customStyleButton2Popup.setVisibility(Button.VISIBLE);
				customStyleButton3Popup.setVisibility(Button.VISIBLE);
				customStyleButton4Popup.setVisibility(Button.GONE);
				customStyleButton5Popup.setVisibility(Button.VISIBLE);
				customStyleButton2.setVisibility(Button.GONE);
				customStyleButton3.setVisibility(Button.GONE);
				customStyleButton1.setVisibility(Button.GONE);
				customStyleButton5.setVisibility(Button.GONE);
				break;
			case 9:
				customStyleButton5.setVisibility(Button.VISIBLE);
				customStyleButton1Popup.setVisibility(Button.VISIBLE);
				customStyleButton2Popup.setVisibility(Button.VISIBLE);
				customStyleButton3Popup.setVisibility(Button.VISIBLE);
				customStyleButton4Popup.setVisibility(Button.VISIBLE);
				customStyleButton5Popup.setVisibility(Button.GONE);
				customStyleButton1.setVisibility(Button.GONE);
				customStyleButton2.setVisibility(Button.GONE);
				customStyleButton3.setVisibility(Button.GONE);
				customStyleButton4.setVisibility(Button.GONE);
				break;
			}
		}else {
			// A preset is selected, so every slot shows its Popup variant and none shows the
			// selected variant.
			customStyleButton1Popup.setVisibility(Button.VISIBLE);
			customStyleButton2Popup.setVisibility(Button.VISIBLE);
			customStyleButton3Popup.setVisibility(Button.VISIBLE);
			customStyleButton4Popup.setVisibility(Button.VISIBLE);
			customStyleButton5Popup.setVisibility(Button.VISIBLE);
			customStyleButton1.setVisibility(Button.GONE);
			customStyleButton2.setVisibility(Button.GONE);
			customStyleButton3.setVisibility(Button.GONE);
			customStyleButton4.setVisibility(Button.GONE);
			customStyleButton5.setVisibility(Button.GONE);
		}
		
		// Slot 0. Slots 1..4 below repeat the same pattern: an unset slot gets the template
		// background and no label.
		if (preference.getBoolean("isSet" + 0,false) == false) {
			customStyleButton1.setBackgroundResource(R.drawable.reader_style_custom);
			customStyleButton1Popup.setBackgroundResource(R.drawable.reader_style_custom);
			customStyleButton1.setText("");
			customStyleButton1Popup.setText("");
		}else {
			// Missing font colour defaults to 0.
			int font =preference.getInt("fontColor" + 0, 0);
			//实现背景图片和纯色背景点击按钮显示接口
			if (preference.getBoolean("isPicBg" + 0,false) == false) {
				customStyleButton1.setBackgroundResource(R.drawable.reader_style_custom);
				customStyleButton1Popup.setBackgroundResource(R.drawable.reader_style_custom);
				int background = preference.getInt("bgColor" + 0, 0);
				// One ShapeDrawable with rounded corners and the stored colour, shared by both
				// variants of the slot.
				final ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(outerR, null, null));
				sd.getPaint().setColor(background);
				customStyleButton1.setBackgroundDrawable(sd);
				customStyleButton1Popup.setBackgroundDrawable(sd);
			} else {
				// Path of the slot's picture, read from the "ReaderStyleBgPic" option group.
				String UriPath = new ZLStringOption("ReaderStyleBgPic", "bgPicPath" + 0, null).getValue();
				customStyleButton1.setBackgroundResource(R.drawable.reader_style_custom);
				customStyleButton1Popup.setBackgroundResource(R.drawable.reader_style_custom);
					
				// Scales the picture to the template's pixel area. For example, a 100 by 60
				// template gives a budget of 6000 pixels. The result is rounded before the null
				// check, and a null result falls back to the template.
				bitmap0 = ImageCache.getNarrowImage(UriPath, -1, bitmap.getWidth()* bitmap.getHeight()); 
				bitmap0 = ImageCache.GetRoundedCornerBitmap(bitmap0);
				if (bitmap0 != null) {					
					customStyleButton1.setBackgroundDrawable(new BitmapDrawable(bitmap0));
					customStyleButton1Popup.setBackgroundDrawable(new BitmapDrawable(bitmap0));
				}else {
					customStyleButton1.setBackgroundResource(R.drawable.reader_style_custom);
					customStyleButton1Popup.setBackgroundResource(R.drawable.reader_style_custom);
				}
			}		
			// A set slot is labelled "主题" in its stored font colour, whether it has a colour or a
			// picture background.
			customStyleButton1.setText("主题");
			customStyleButton1.setTextColor(font);
			customStyleButton1Popup.setText("主题");
			customStyleButton1Popup.setTextColor(font);
			
		}
		
		// Slot 1, keys ending in 1.
		if (preference.getBoolean("isSet" + 1,false) == false) {
			customStyleButton2.setBackgroundResource(R.drawable.reader_style_custom);
			customStyleButton2.setText("");
			customStyleButton2Popup.setBackgroundResource(R.drawable.reader_style_custom);
			customStyleButton2Popup.setText("");
		}else {
			
			if (preference.getBoolean("isPicBg" + 1,false) == false) {
				int background = preference.getInt("bgColor" + 1, 0);
				final ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(outerR, null, null));
				sd.getPaint().setColor(background);
				customStyleButton2.setBackgroundDrawable(sd);
				customStyleButton2Popup.setBackgroundDrawable(sd);
			} else {
				String UriPath = new ZLStringOption("ReaderStyleBgPic", "bgPicPath"+1,null).getValue();
				bitmap1 = ImageCache.getNarrowImage(UriPath, -1,
						bitmap.getWidth() * bitmap.getHeight());
				bitmap1 = ImageCache.GetRoundedCornerBitmap(bitmap1);
				if (bitmap1 != null){					
					customStyleButton2.setBackgroundDrawable(new BitmapDrawable(
							bitmap1));
				}else{
					customStyleButton2.setBackgroundResource(R.drawable.reader_style_custom);
				}
				if (bitmap1 != null) {
					customStyleButton2Popup.setBackgroundDrawable(
							new BitmapDrawable(bitmap1));
				}else {
					customStyleButton2Popup.setBackgroundResource(R.drawable.reader_style_custom);
				}		
			}
			
			int font =preference.getInt("fontColor" + 1, 0);
			customStyleButton2.setText("主题");
			customStyleButton2.setTextColor(font);
			customStyleButton2Popup.setText("主题");
			customStyleButton2Popup.setTextColor(font);
			
		}
		
		// Slot 2, keys ending in 2.
		if (preference.getBoolean("isSet" + 2,false) == false) {
			customStyleButton3.setBackgroundResource(R.drawable.reader_style_custom);
			customStyleButton3.setText("");
			customStyleButton3Popup.setBackgroundResource(R.drawable.reader_style_custom);
			customStyleButton3Popup.setText("");
		}else {
			if (preference.getBoolean("isPicBg" + 2,false) == false) {
				int background = preference.getInt("bgColor" + 2, 0);
				final ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(outerR, null, null));
				sd.getPaint().setColor(background);
				customStyleButton3.setBackgroundDrawable(sd);
				customStyleButton3Popup.setBackgroundDrawable(sd);
			} else {
				String UriPath = new ZLStringOption("ReaderStyleBgPic", "bgPicPath"+2,null).getValue();
				bitmap2 = ImageCache.getNarrowImage(UriPath, -1,
						bitmap.getWidth() * bitmap.getHeight());
				bitmap2 = ImageCache.GetRoundedCornerBitmap(bitmap2);
				if (bitmap2 != null){					
					customStyleButton3.setBackgroundDrawable(new BitmapDrawable(
							bitmap2));
				}else{
					customStyleButton3.setBackgroundResource(R.drawable.reader_style_custom);
				}
				if (bitmap2 != null) {
					customStyleButton3Popup.setBackgroundDrawable(
							new BitmapDrawable(bitmap2));
				}else {
					customStyleButton3Popup.setBackgroundResource(R.drawable.reader_style_custom);
				}		
			}
			
			int font =preference.getInt("fontColor" + 2, 0);
			customStyleButton3.setText("主题");
			customStyleButton3.setTextColor(font);
			customStyleButton3Popup.setText("主题");
			customStyleButton3Popup.setTextColor(font);
			
		}
		
		// Slot 3, keys ending in 3.
		if (preference.getBoolean("isSet" + 3,false) == false) {
			customStyleButton4.setBackgroundResource(R.drawable.reader_style_custom);
			customStyleButton4.setText("");
			customStyleButton4Popup.setBackgroundResource(R.drawable.reader_style_custom);
			customStyleButton4Popup.setText("");
		}else {
			if (preference.getBoolean("isPicBg" + 3,false) == false) {
				int background = preference.getInt("bgColor" + 3, 0);
				final ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(outerR, null, null));
				sd.getPaint().setColor(background);
				customStyleButton4.setBackgroundDrawable(sd);
				customStyleButton4Popup.setBackgroundDrawable(sd);
			} else {
				String UriPath = new ZLStringOption("ReaderStyleBgPic", "bgPicPath" + 3, null).getValue();
				bitmap3 = ImageCache.getNarrowImage(UriPath, -1,
						bitmap.getWidth() * bitmap.getHeight());
				bitmap3 = ImageCache.GetRoundedCornerBitmap(bitmap3);
				if (bitmap3 != null){					
					customStyleButton4.setBackgroundDrawable(new BitmapDrawable(
							bitmap3));
				}else{
					customStyleButton4.setBackgroundResource(R.drawable.reader_style_custom);
				}
				if (bitmap3 != null) {
					customStyleButton4Popup.setBackgroundDrawable(
							new BitmapDrawable(bitmap3));
				}else {
					customStyleButton4Popup.setBackgroundResource(R.drawable.reader_style_custom);
				}		
			}
			
			int font =preference.getInt("fontColor" + 3, 0);
			customStyleButton4.setText("主题");
			customStyleButton4.setTextColor(font);		
			customStyleButton4Popup.setText("主题");
			customStyleButton4Popup.setTextColor(font);
			
		}
		
		// Slot 4, keys ending in 4.
		if (preference.getBoolean("isSet" + 4,false) == false) {
			customStyleButton5.setBackgroundResource(R.drawable.reader_style_custom);
			customStyleButton5.setText("");
			customStyleButton5Popup.setBackgroundResource(R.drawable.reader_style_custom);
			customStyleButton5Popup.setText("");
		}else {
			if (preference.getBoolean("isPicBg" + 4,false) == false) {
				int background = preference.getInt("bgColor" + 4, 0);
				final ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(outerR, null, null));
				sd.getPaint().setColor(background);
				customStyleButton5.setBackgroundDrawable(sd);
				customStyleButton5Popup.setBackgroundDrawable(sd);
			} else {
				String UriPath = new ZLStringOption("ReaderStyleBgPic", "bgPicPath" + 4, null).getValue();
				bitmap4 = ImageCache.getNarrowImage(UriPath, -1,
						bitmap.getWidth() * bitmap.getHeight());
				bitmap4 = ImageCache.GetRoundedCornerBitmap(bitmap4);
				if (bitmap4 != null){					
					customStyleButton5.setBackgroundDrawable(new BitmapDrawable(
							bitmap4));
				}else{
					customStyleButton5.setBackgroundResource(R.drawable.reader_style_custom);
				}
				if (bitmap4 != null) {
					customStyleButton5Popup.setBackgroundDrawable(
							new BitmapDrawable(bitmap4));
				}else {
					customStyleButton5Popup.setBackgroundResource(R.drawable.reader_style_custom);
				}		
			}
			
			int font =preference.getInt("fontColor" + 4, 0);
			customStyleButton5.setText("主题");
			customStyleButton5.setTextColor(font);
			customStyleButton5Popup.setText("主题");
			customStyleButton5Popup.setTextColor(font);			
			
		}
		
		// Only when a preset is selected: the preset whose colour equals the current background is
		// disabled. For example, a background equal to list_day[2] disables presetButton3.
		if (selectedIndex < 5) {
			if (reader_app.getColorProfile().BackgroundOption.getValue().equals(list_day[0])) {
				presetButton1.setEnabled(false);			
			}			
			if (reader_app.getColorProfile().BackgroundOption.getValue().equals(list_day[1])) {
				presetButton2.setEnabled(false);			
			}			
			if (reader_app.getColorProfile().BackgroundOption.getValue().equals(list_day[2])) {
				presetButton3.setEnabled(false);			
			}			
			if (reader_app.getColorProfile().BackgroundOption.getValue().equals(list_day[3])) {
				presetButton4.setEnabled(false);			
			}			
			if (reader_app.getColorProfile().BackgroundOption.getValue().equals(list_day[4])) {
				presetButton5.setEnabled(false);			
			}
		}
	}
	
	/**
	 * Builds the window once. It inflates the layout, looks up every view, creates the listeners,
	 * paints the buttons, attaches the listeners, then wraps the view in a PopupWindow.
	 */
	private void initMenuPopup() {
		LayoutInflater mLayoutInflater = (LayoutInflater) PopupManager.ac
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = mLayoutInflater.inflate(R.layout.bookviewer_styledialog, null);
		tishi = (TextView) popupView.findViewById(R.id.textView1);
		presetButton1 = (Button) popupView.findViewById(R.id.bb01);
		presetButton2 = (Button) popupView.findViewById(R.id.bb02);
		presetButton3 = (Button) popupView.findViewById(R.id.bb03);
		presetButton4 = (Button) popupView.findViewById(R.id.bb04);
		presetButton5 = (Button) popupView.findViewById(R.id.bb05);

		customStyleButton1 = (Button) popupView.findViewById(R.id.bb010);
		customStyleButton2 = (Button) popupView.findViewById(R.id.bb020);
		customStyleButton3 = (Button) popupView.findViewById(R.id.bb030);
		customStyleButton4 = (Button) popupView.findViewById(R.id.bb040);
		customStyleButton5 = (Button) popupView.findViewById(R.id.bb050);
		
		customStyleButton1Popup = (Button) popupView.findViewById(R.id.bb0101);
		customStyleButton2Popup = (Button) popupView.findViewById(R.id.bb0202);
		customStyleButton3Popup = (Button) popupView.findViewById(R.id.bb0303);
		customStyleButton4Popup = (Button) popupView.findViewById(R.id.bb0404);
		customStyleButton5Popup = (Button) popupView.findViewById(R.id.bb0505);

		customStyleButton1Container = (LinearLayout) popupView.findViewById(R.id.bb010bg);
		customStyleButton2Container = (LinearLayout) popupView.findViewById(R.id.bb020bg);
		customStyleButton3Container = (LinearLayout) popupView.findViewById(R.id.bb030bg);
		customStyleButton4Container = (LinearLayout) popupView.findViewById(R.id.bb040bg);
		customStyleButton5Container = (LinearLayout) popupView.findViewById(R.id.bb050bg);

		// Click listeners take 1..10 and store index 0..9: 1..5 become presets 0..4, and 6..10
		// become selected indices 5..9, that is slots 0..4.
		MyClickListener m1 = new MyClickListener(1);
		MyClickListener m2 = new MyClickListener(2);
		MyClickListener m3 = new MyClickListener(3);
		MyClickListener m4 = new MyClickListener(4);
		MyClickListener m5 = new MyClickListener(5);
		MyClickListener m10 = new MyClickListener(6);
		MyClickListener m20 = new MyClickListener(7);
		MyClickListener m30 = new MyClickListener(8);
		MyClickListener m40 = new MyClickListener(9);
		MyClickListener m50 = new MyClickListener(10);
		
		// updateStyleButtons() reads every button field, so it must run after all the findViewById lookups
		// above. It does not depend on the listeners, which are attached afterwards.
		updateStyleButtons();
		
		// Long-click listeners take 6..10 and store slots 0..4.
		MyLongClickListener m10L = new MyLongClickListener(6);
		MyLongClickListener m20L = new MyLongClickListener(7);
		MyLongClickListener m30L = new MyLongClickListener(8);
		MyLongClickListener m40L = new MyLongClickListener(9);
		MyLongClickListener m50L = new MyLongClickListener(10);

		presetButton1.setOnClickListener(m1);
		presetButton2.setOnClickListener(m2);
		presetButton3.setOnClickListener(m3);
		presetButton4.setOnClickListener(m4);
		presetButton5.setOnClickListener(m5);

		customStyleButton1.setOnClickListener(m10);
		customStyleButton2.setOnClickListener(m20);
		customStyleButton3.setOnClickListener(m30);
		customStyleButton4.setOnClickListener(m40);
		customStyleButton5.setOnClickListener(m50);
		
		// Both variants of a slot share the same listeners, so tapping either one acts
		// identically.
		customStyleButton1Popup.setOnClickListener(m10);
		customStyleButton2Popup.setOnClickListener(m20);
		customStyleButton3Popup.setOnClickListener(m30);
		customStyleButton4Popup.setOnClickListener(m40);
		customStyleButton5Popup.setOnClickListener(m50);
		
		customStyleButton1.setOnLongClickListener(m10L);
		customStyleButton2.setOnLongClickListener(m20L);
		customStyleButton3.setOnLongClickListener(m30L);
		customStyleButton4.setOnLongClickListener(m40L);
		customStyleButton5.setOnLongClickListener(m50L);

		customStyleButton1Popup.setOnLongClickListener(m10L);
		customStyleButton2Popup.setOnLongClickListener(m20L);
		customStyleButton3Popup.setOnLongClickListener(m30L);
		customStyleButton4Popup.setOnLongClickListener(m40L);
		customStyleButton5Popup.setOnLongClickListener(m50L);
		
		// Full width, with height wrapping the inflated content.
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Gives the window a background drawable, which PopupWindow needs before outside touches
		// and the back key can dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
	}

	/**
	 * Index 0..4 applies a preset. Index 5..9 either applies custom slot index-5 or, if that slot
	 * is unset, opens the editor for it.
	 */
	private class MyClickListener implements OnClickListener {
		private int index = 0;

		public MyClickListener(int i) {
			index = i - 1;
		}

		@Override
		public void onClick(View arg0) {
			// When the active profile is named "defaultDark", action "fun_12_0" runs first; the
			// options below are read afterwards, from whatever profile is then current.
			if (reader_app.getColorProfileName().equals("defaultDark"))
				reader_app.doAction("fun_12_0");
			ZLColorOption option = reader_app.getColorProfile().BackgroundOption;
			ZLColorOption option_font = reader_app.getColorProfile().RegularTextOption;
			SharedPreferences preference = Reader.Instance.getSharedPreferences("customstyle", Context.MODE_WORLD_READABLE);
			// Preset: writes the paired background and text colours, clears the paint context's
			// static bitmapbg, stores the index and redraws the buttons.
			if (index >= 0 && index < 5) {
				option.setValue(list_day[index]);
				option_font.setValue(list_day_font[index]);
				ZLAndroidPaintContext.bitmapbg = null;
				SharedPreferences.Editor editor = preference.edit();
				editor.putInt("buttonSelectedIndex", index);
				editor.commit();
				updateStyleButtons();
			}else {
				// Slot number from the index. For example, index 7 gives slot 2 and keys isSet2,
				// fontColor2, bgColor2 and isPicBg2.
				customStyleButtonNum = index - 5;
				String key = new String("isSet" + customStyleButtonNum);
				String keyFont = new String("fontColor" + customStyleButtonNum);
				String bgColor = new String("bgColor" + customStyleButtonNum);
				String key2 = new String("isPicBg" + customStyleButtonNum);
				
				if (preference.getBoolean(key, false)) {
					//判断是否设置了图片背景
					if (preference.getBoolean(key2, false)) {
						// Picture slot: customBgPath is set first so that bginit loads this slot's
						// picture into Reader.Instance.bitmapSelectedBackground. The background
						// option becomes bg4, which no preset button uses and which changeBottomBG
						// labels "图片".
						int fontcolor = preference.getInt(keyFont, 0);
						customBgPath = new ZLStringOption("ReaderStyleBgPic", "bgPicPath"+ String.valueOf(index - 5), null).getValue();
						bginit();
						option.setValue(ColorProfile.bg4);
						option_font.setValue(new ZLColor(fontcolor));
					} else {
						int bcolor = preference.getInt(bgColor, 0);
						// The fallback font colour is 0xFFFFFF here, but 0 in the picture branch
						// above and in updateStyleButtons().
						int fontcolor = preference.getInt(keyFont,0xFFFFFF);
						option.setValue(new ZLColor(bcolor));
						option_font.setValue(new ZLColor(fontcolor));
					}
					// The selected index is stored only for a slot that is already set; opening
					// the editor for an unset slot leaves the selection unchanged.
					SharedPreferences.Editor editor = preference.edit();
					editor.putInt("buttonSelectedIndex", index);
					editor.commit();
					ZLAndroidPaintContext.bitmapbg = null;
				} else {
					// Unset slot: opens the editor popup for it and then hides this menu through
					// dismiss().
					customStyleButtonNum = index - 5;
					Context mContext = Reader.Instance;
					LayoutInflater mLayoutInflater = (LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					popupWindow = mLayoutInflater.inflate(
							R.layout.reader_morefunc_custompopup, null);	
					//实例化popupWindow
					//弹出一个popupWindow窗口
					PopupWindow mPopupWindowColorPicker=new PopupWindow(popupWindow,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					mPopupWindowColorPicker.setBackgroundDrawable(new BitmapDrawable());
					// Background alpha 0x64, which is 100 out of 255.
					mPopupWindowColorPicker.getBackground().setAlpha(0x64);
					mPopupWindowColorPicker.setFocusable(true);
					mPopupWindowColorPicker.setOutsideTouchable(true);
					mPopupWindowColorPicker.setAnimationStyle(R.style.PopupAnimation);
					mPopupWindowColorPicker.showAtLocation(PopupManager.ac.findViewById(R.id.main_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					
					ImageButton buttonForPicSelect = (ImageButton) popupWindow.findViewById(R.id.imagebutton_01);
					buttonForPicSelect.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ImageChoice();
						}
					});
					// Must run after popupWindow has been inflated above, because initColorSelect
					// and changeBottomBG look their views up in it.
					initColorSelect();
					dismiss();
				}
			}			
			// Runs after every branch, so in the preset branch the buttons are redrawn twice. Text
			// caches are cleared before the repaint so the new colours take effect.
			updateStyleButtons();
			reader_app.clearTextCaches();
			reader_app.repaintView();			
		}
	}
	private ColorPickerDialog colorPicker;
	private File fpic = null;
	/**
	 * Works on the editor view held in popupWindow. The toggle button flips the boolean option
	 * ReaderApp.rouhua, shows its state as the yes or no drawable, and repaints the reader.
	 */
	private void initColorSelect() {
		Button button_rouhua = (Button) popupWindow.findViewById(R.id.button_rouhua);
		button_rouhua.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ReaderApp.rouhua.setValue(!ReaderApp.rouhua.getValue());
				button_rouhua.setBackgroundResource(ReaderApp.rouhua.getValue()?
						R.drawable.usre_click_yes:R.drawable.usre_click_no);
				reader_app.clearTextCaches();				
				reader_app.repaintView();
			}
		});
		// Sets the starting image from the option's current value, before any tap.
		button_rouhua.setBackgroundResource(ReaderApp.rouhua.getValue()?
				R.drawable.usre_click_yes:R.drawable.usre_click_no);
		
		changeBottomBG();
	}
	
	/**
	 * Fills the editor preview from the current state. The picture button shows the slot's
	 * picture, or a default image when the slot has no picture. The left button shows the current
	 * text colour. The right button shows "图片" on a transparent background when the background is
	 * bg0..bg4, and the colour itself otherwise.
	 */
	public void changeBottomBG() {
		ImageButton imageButton_01 = (ImageButton) popupWindow.findViewById(R.id.imagebutton_01);
		//获取自定义样式设置     
		SharedPreferences preference = Reader.Instance.getSharedPreferences("customstyle", Context.MODE_WORLD_READABLE);
		//实现背景图片和纯色背景点击按钮显示接口
		if (preference.getBoolean("isPicBg" + customStyleButtonNum,false)) {
			String UriPath = new ZLStringOption("ReaderStyleBgPic", "bgPicPath" + customStyleButtonNum, null).getValue();
			
			// The thumbnail budget is the square of ReaderApp.dip2px(28.0f).
			imageButton_01.setBackgroundDrawable(new BitmapDrawable(ImageCache.getNarrowImage(UriPath, -1, (ReaderApp.dip2px(28.0f)) * (ReaderApp.dip2px(28.0f))))) ;
		}else {
			imageButton_01.setBackgroundResource(R.drawable.bookcity_button_middle_up);
		}
		Button button_left_1 = (Button) popupWindow.findViewById(R.id.buttonleft1);
		button_left_1.setBackgroundColor(ZLAndroidColorUtil.rgb(reader_app.getColorProfile().RegularTextOption.getValue()));
		Button button_right_1 = (Button) popupWindow.findViewById(R.id.buttonright1);
		ZLColor bg = reader_app.getColorProfile().BackgroundOption.getValue();

		// bg5 is not in this list, so the first preset's colour is shown as a swatch rather than
		// as "图片".
		if (bg.equals(ColorProfile.bg0) || bg.equals(ColorProfile.bg1)|| bg.equals(ColorProfile.bg2) || 
				bg.equals(ColorProfile.bg3)|| bg.equals(ColorProfile.bg4)) {
			button_right_1.setBackgroundColor(Color.TRANSPARENT);
			button_right_1.setText("图片");
		}else {
			button_right_1.setBackgroundColor(ZLAndroidColorUtil.rgb(bg));
			button_right_1.setText("");
		}
	}
	/**
	 * Asks the system to pick and crop an image into the slot's custom path. It expects
	 * customStyleButtonNum to be 0..4; any other value leaves fpic as it was before.
	 */
	public void ImageChoice() {
		//选择图片
		switch (customStyleButtonNum) {
			case 0:
				fpic = new File(ZLAndroidPaintContext.custompath0);
				break;
			case 1:
				fpic = new File(ZLAndroidPaintContext.custompath1);
				break;
			case 2:
				fpic = new File(ZLAndroidPaintContext.custompath2);
				break;
			case 3:
				fpic = new File(ZLAndroidPaintContext.custompath3);
				break;
			case 4:
				fpic = new File(ZLAndroidPaintContext.custompath4);
				break;
		}
		try {
			// Creates the parent folder if needed so the cropper can write the output file there;
			// failures are printed and the intent is still sent.
			File par = fpic.getParentFile();
			System.out.println("par.getPath() = " + par.getPath());
			if(!par.exists()) {
				par.mkdirs();
				System.out.println("create folder!");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);  
        intent.setType("image/*");
        
        // inJustDecodeBounds is false, so the reference image is fully decoded, although only
        // outWidth and outHeight are used below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        
        Display display = Reader.Instance.getWindowManager().getDefaultDisplay();
        // Portrait screens size the crop from reader_bg1 and landscape screens from reader_bg01.
        if (display.getWidth() < display.getHeight()){
            BitmapFactory.decodeResource(Reader.Instance.getResources(), R.drawable.reader_bg1, options);
        }else{
        	BitmapFactory.decodeResource(Reader.Instance.getResources(), R.drawable.reader_bg01, options);
        }
        // Crop ratio and output size both equal the reference image. For example, a 480 by 800
        // image gives a 480:800 crop written out at 480 by 800.
        intent.putExtra("crop", "true");
        //裁剪框比例
        intent.putExtra("aspectX", options.outWidth);
        intent.putExtra("aspectY", options.outHeight);
        intent.putExtra("noFaceDetection", true);
        //裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", options.outWidth);
        intent.putExtra("outputY", options.outHeight);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("scale", true);

        System.out.println("Uri.fromFile(fpic).toString() = " + Uri.fromFile(fpic).toString());
        // The cropped image is written to fpic as JPEG, and the result returns to Reader.Instance
        // with request code 21.
        intent.putExtra("output", Uri.fromFile(fpic));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        Reader.Instance.startActivityForResult(Intent.createChooser(intent,"选择图片"), 21);
	}
	/**为自定义livelong事件**/
	private class MyLongClickListener implements OnLongClickListener {
		private int index = 6;
		public MyLongClickListener(int i) {
			index = i - 6;
		}
		@Override
		public boolean onLongClick(View v) {
			try {
				customStyleButtonNum = index;
				Context mContext = Reader.Instance;
				LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				popupWindow = mLayoutInflater.inflate(R.layout.reader_morefunc_custompopup, null);	
				// shorterSide is the shorter screen side; for example, 720 by 1280 gives 720, and the
				// popup is a square with that side.
				int shorterSide = Reader.Instance.getWindowManager().getDefaultDisplay().getWidth() > 
					Reader.Instance.getWindowManager().getDefaultDisplay().getHeight()?
					Reader.Instance.getWindowManager().getDefaultDisplay().getHeight():
					Reader.Instance.getWindowManager().getDefaultDisplay().getWidth();
				// The editor popup is a square whose side is the shorter screen side.
				PopupWindow mPopupWindowColorPicker=new PopupWindow(popupWindow,shorterSide,shorterSide);
				mPopupWindowColorPicker.setBackgroundDrawable(new BitmapDrawable());
				mPopupWindowColorPicker.getBackground().setAlpha(0x64);
				mPopupWindowColorPicker.setFocusable(true);
				mPopupWindowColorPicker.setOutsideTouchable(true);
				mPopupWindowColorPicker.setAnimationStyle(R.style.PopupAnimation);
				mPopupWindowColorPicker.showAtLocation(PopupManager.ac.findViewById(R.id.main_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				ImageButton buttonForPicSelect = (ImageButton) popupWindow.findViewById(R.id.imagebutton_01);
				buttonForPicSelect.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageChoice();
					}
				});
				initColorSelect();
				dismiss();	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Returning true consumes the long press, so no click is delivered after it.
			return true;
		}
	}
	private ProgressBar progressBar;
	private AlertDialog alertDialog;
	private void downloadReaderStyleBg(final ZLColorOption opt, final ZLColorOption opt_f, final SharedPreferences preference, final int index) {

	}
	
	/**
	 * Reads the whole file at the SD-card root under "image/" plus path into memory, then decodes
	 * the bytes. Returns null when the file does not exist.
	 */
	private Bitmap getBitmapFromFile(String path) {
		
		String PATH = StaticData.getPathSDCardRoot() + "image/" + path;
		File file = new File(PATH);
		Bitmap bitmap = null;
		if (!file.exists()) {
			bitmap = null;
		}else {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// Copied in 1024-byte chunks until read returns -1.
			byte[] b = new byte[1024];
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			
			int len = -1;
			try {
				while ((len = in.read(b)) != -1) {
					outStream.write(b, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}	
			byte[] data = outStream.toByteArray();			
			try {
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return bitmap;
	}
	
	/**
	 * Loads the background for the chosen custom slot into
	 * Reader.Instance.bitmapSelectedBackground. With a path, only the bounds of shelf_bg_1 are
	 * decoded and their area becomes the size budget; for example, 720 by 1280 gives 921600
	 * pixels.
	 */
	public static void bginit() {
		Bitmap bitmap = null;
		if (customBgPath != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(Reader.Instance.getResources(), R.drawable.shelf_bg_1, options);
			bitmap = ImageCache.getNarrowImage(customBgPath, -1, options.outWidth * options.outHeight);
			Reader.Instance.bitmapSelectedBackground = bitmap;
		}else {
			// With no path set, shows an error toast and uses the fully decoded shelf_bg_1 as the
			// background instead.
			Toast.makeText(Reader.Instance, "自定义主题读取失败：文件不存在或已损坏！", Toast.LENGTH_LONG).show();
			bitmap = BitmapFactory.decodeResource(Reader.Instance.getResources(), R.drawable.shelf_bg_1);
			Reader.Instance.bitmapSelectedBackground = bitmap;
		}
		
	}
}
