/*
 * Builds and shows a square popup of reading settings: font size presets plus a seek bar for a
 * custom size, page-turn effect, screen rotation mode and a three-way line-painting choice. A
 * single shared instance rebuilds everything on each showMoreFunMenu call: init inflates the
 * layout, wires the listeners and creates the PopupWindow, while initActivity, initRotate and
 * initPaintLineStatte highlight the buttons that match the stored options. Font changes are
 * written to the base text style options, after which setText_size clears the reader's text caches
 * and repaints. Whether the size is custom is kept in a shared preferences flag that initActivity
 * reads back. Page-effect buttons set changetoVerSlide when the horizontal scrolling option flips,
 * and the dismiss listener turns that into a hint animation.
 */
package com.miverel.reader.android.fbreader;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.fbreader.fbreader.ScrollingPreferences;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.core.library.ZLibrary;
import com.miverel.reader.zlibrary.core.options.ZLIntegerRangeOption;
import com.miverel.reader.zlibrary.text.view.style.ZLTextStyleCollection;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidLibrary;

/**
 * Singleton whose fields all belong to one instance, so each init call replaces the views,
 * listeners and popup held here.
 */
public final class MoreFunMenu {

	public static Bitmap bm1;
	private LinearLayout layout;
	private Button buttonFontSize1;
	private Button buttonFontSize2;
	private Button buttonFontSize3;
	private Button buttonFontSize4;
	private Button buttonFontSizeCustom;
	private Button buttonEmulate;
	private Button buttonHorSlide;
	private Button buttonVerSlide;
	private Button buttonNullEffect;
	private Button buttonReturn;
	private Button buttonSearch;
	private Button rotate0, rotate1, rotate2;

	private Button paintLine0, paintLine1, paintLine2;

	private TextView editTextSample;
	private TextView seekBarValue;

	private SeekBar seekForFontSize;

	private PopupWindow popuMenu = null;
	/**
	 * Last seek-bar position reported by onProgressChanged; onStopTrackingTouch converts it to a
	 * font size on release.
	 */
	private int seekBarProgress;
	/**
	 * Seek-bar position restored when the custom panel opens; set by the preset listeners and
	 * recomputed by initActivity.
	 */
	private int seekBarProgressValue;
	/**
	 * Size label restored when the custom panel opens, alongside seekBarProgressValue.
	 */
	private int seekBarTextValue;
	/**
	 * Becomes true once the seek bar is released; closing the custom panel then marks the custom
	 * button and stores isCustomSize as true.
	 */
	private boolean customFontSizeFlag = false;
	/**
	 * Taken from ZLApplication.Instance() when the eagerly created singleton is built; init
	 * declares a local of the same name, and that local is the one its listeners capture.
	 */
	final ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();

	/**
	 * Screen densityDpi after init's adjustment; every size branch below tests only >= 240 or <=
	 * 160.
	 */
	private int desityDpi;

	/**
	 * Codes returned by getTurnPageEffect and accepted by setRollPageEffect to pick the pressed
	 * page-effect button.
	 */
	public class typeRollPageEffect {
		static final int Really = 0;
		static final int HorizontalSlide = 1;
		static final int VerticalSlide = 2;
		static final int NullEffect = 3;
	}

	/**
	 * Codes accepted by setBackgroundForFontSize to pick which of the five font buttons looks
	 * pressed.
	 */
	public class typeFont {
		static final int FontSizeSmall = 0;
		static final int FontSizeMiddle = 1;
		static final int FontSizeBig = 2;
		static final int FontSizeLarge = 3;
		static final int FontSizeCustom = 4;
	}

	private LinearLayout seekBarLinear;

	private FrameLayout layout_bg;

	private static MoreFunMenu ourInstance = new MoreFunMenu();

	private MoreFunMenu() {

	}

	public static MoreFunMenu getInstance() {

		return ourInstance;
	}

	/**
	 * Runs on every showMoreFunMenu call, so each show inflates a new layout and creates a new
	 * PopupWindow; the view lookups must come before initActivity and the listeners, which use
	 * those fields.
	 */
	protected void init() {
		layout = (LinearLayout) Reader.Instance.getLayoutInflater().inflate(
				R.layout.reader_popupmenu_morefunc, null);
		TextView textsub0 = (TextView) layout.findViewById(R.id.textsub0);
		// The sample text view stays hidden but still receives every setTextSize call, which makes
		// it a holder for the current sample size that is read back below.
		textsub0.setVisibility(View.GONE);

		ImageView imageView = (ImageView) layout
				.findViewById(R.id.imageview_app_logo_watermark);
		imageView.setVisibility(View.GONE);

		editTextSample = (TextView) layout.findViewById(R.id.editTextSample);
		editTextSample.setVisibility(View.GONE);

		buttonFontSize1 = (Button) layout.findViewById(R.id.buttonFontSize1);
		buttonFontSize2 = (Button) layout.findViewById(R.id.buttonFontSize2);
		buttonFontSize3 = (Button) layout.findViewById(R.id.buttonFontSize3);
		buttonFontSize4 = (Button) layout.findViewById(R.id.buttonFontSize4);
		buttonFontSizeCustom = (Button) layout
				.findViewById(R.id.buttonFontSizeCustom);
		buttonEmulate = (Button) layout.findViewById(R.id.buttonEmulate);
		buttonHorSlide = (Button) layout.findViewById(R.id.buttonHorSlide);
		buttonVerSlide = (Button) layout.findViewById(R.id.buttonVerSlide);
		buttonNullEffect = (Button) layout.findViewById(R.id.buttonNullEffect);
		buttonReturn = (Button) layout.findViewById(R.id.Button_return_formore);
		buttonSearch = (Button) layout.findViewById(R.id.buttonAllTextSearch);
		rotate0 = (Button) layout.findViewById(R.id.rotate0);
		rotate1 = (Button) layout.findViewById(R.id.rotate1);
		rotate2 = (Button) layout.findViewById(R.id.rotate2);
		seekBarValue = (TextView) layout.findViewById(R.id.seekBarValue);
		seekForFontSize = (SeekBar) layout.findViewById(R.id.seekForFontSize);
		seekBarLinear = (LinearLayout) layout.findViewById(R.id.seekBarLinear);
		layout_bg = (FrameLayout) layout.findViewById(R.id.layout_bg);
		// Shadows the field; the anonymous listeners below capture this local.
		final ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();

		desityDpi = Reader.Instance.getResources().getDisplayMetrics().densityDpi;
		// A density between the two sets below, e.g. 213, takes the high-density sizes.
		if (desityDpi > 160 && desityDpi < 240) {
			desityDpi = 240;
		}
		// Needs desityDpi already adjusted and all views found, since it writes to the sample, the
		// label and the seek bar.
		initActivity();

		// Small preset. At high density it sets size 27 and progress 19, which matches
		// initActivity's formula: (27 - 18) * 100 / 47 = 19.1, truncated to 19. At low density it
		// sets 18 and progress 0. setLineSpace is called after setText_size because setText_size
		// forces line space to 10, and this order lets the preset value stand.
		buttonFontSize1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBackgroundForFontSize(typeFont.FontSizeSmall);
				if (desityDpi >= 240) {
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27);
					setText_size(27);
					setLineSpace(13);
					setCharacterSpace(0);
					seekBarTextValue = 27;
					seekBarProgressValue = 19;
				}
				if (desityDpi <= 160) {
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
					setText_size(18);
					setLineSpace(13);
					setCharacterSpace(0);
					seekBarTextValue = 18;
					seekBarProgressValue = 0;
				}
				customFontSizeFlag = false;

				// Same preferences file and key that initActivity reads; writing false makes a
				// later popup highlight this preset instead of the custom button.
				SharedPreferences customSizeFlag = Reader.Instance
						.getSharedPreferences("customSizeFlag", Context.MODE_WORLD_READABLE);

				SharedPreferences.Editor e = customSizeFlag.edit();
				e.putBoolean("isCustomSize", false);
				e.commit();
			}
		});

		// Middle preset: size 31 at high density and 23 at low density, with line space 12 and
		// character space 1; it clears the custom flag like the other presets.
		buttonFontSize2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBackgroundForFontSize(typeFont.FontSizeMiddle);
				if (desityDpi >= 240) {
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 31);
					setText_size(31);
					setLineSpace(12);
					setCharacterSpace(1);
					seekBarTextValue = 31;
					seekBarProgressValue = 27;
				}
				if (desityDpi <= 160) {
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 23);
					setText_size(23);
					setLineSpace(12);
					setCharacterSpace(1);
					seekBarTextValue = 23;
					seekBarProgressValue = 24;
				}
				customFontSizeFlag = false;

				SharedPreferences customSizeFlag = Reader.Instance
						.getSharedPreferences("customSizeFlag", Context.MODE_WORLD_READABLE);

				SharedPreferences.Editor e = customSizeFlag.edit();
				e.putBoolean("isCustomSize", false);
				e.commit();
			}
		});

		// Big preset: size 43 at high density and 27 at low density; the spacing calls again come
		// after setText_size so that they take effect.
		buttonFontSize3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBackgroundForFontSize(typeFont.FontSizeBig);
				if (desityDpi >= 240) {
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 43);
					setText_size(43);
					setLineSpace(11);
					setCharacterSpace(0);
					seekBarTextValue = 43;
					seekBarProgressValue = 51;
				}
				if (desityDpi <= 160) {
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27);
					setText_size(27);
					setLineSpace(12);
					setCharacterSpace(1);
					seekBarTextValue = 27;
					seekBarProgressValue = 43;
				}
				customFontSizeFlag = false;

				SharedPreferences customSizeFlag = Reader.Instance
						.getSharedPreferences("customSizeFlag", Context.MODE_WORLD_READABLE);

				SharedPreferences.Editor e = customSizeFlag.edit();
				e.putBoolean("isCustomSize", false);
				e.commit();
			}
		});

		// Large preset: size 65 at high density, the top of the 18–65 range, so progress is 100;
		// at low density it sets size 39 with progress 100.
		buttonFontSize4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBackgroundForFontSize(typeFont.FontSizeLarge);
				if (desityDpi >= 240) {
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 65);
					setText_size(65);
					setLineSpace(0);
					setCharacterSpace(0);
					seekBarTextValue = 65;
					seekBarProgressValue = 100;
				}
				if (desityDpi <= 160) {
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 39);
					setText_size(39);
					setLineSpace(0);
					setCharacterSpace(1);
					seekBarTextValue = 43;
					seekBarProgressValue = 100;
				}
				customFontSizeFlag = false;

				SharedPreferences customSizeFlag = Reader.Instance
						.getSharedPreferences("customSizeFlag", Context.MODE_WORLD_READABLE);

				SharedPreferences.Editor e = customSizeFlag.edit();
				e.putBoolean("isCustomSize", false);
				e.commit();
			}
		});

		// Because the sample size was set in COMPLEX_UNIT_PX, getTextSize returns that same pixel
		// value, so it can be compared directly with the middle preset sizes.
		int textsize = (int) editTextSample.getTextSize();
		if ((desityDpi >= 240 && textsize == 31)
				|| (desityDpi <= 160 && textsize == 23)) {
			setBackgroundForFontSize(typeFont.FontSizeMiddle);
		}

		// Toggles between the seek-bar panel and the four preset buttons. On opening it re-runs
		// initActivity, so the label and thumb follow the font size currently stored in the base
		// style.
		buttonFontSizeCustom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (seekBarLinear.getVisibility() == View.GONE) {
					seekBarLinear.setVisibility(View.VISIBLE);
					buttonFontSize1.setVisibility(View.GONE);
					buttonFontSize2.setVisibility(View.GONE);
					buttonFontSize3.setVisibility(View.GONE);
					buttonFontSize4.setVisibility(View.GONE);
					initActivity();
					seekBarValue.setText(String.valueOf(seekBarTextValue));
					seekForFontSize.setProgress(seekBarProgressValue);

				} else {
					seekBarLinear.setVisibility(View.GONE);
					buttonFontSize1.setVisibility(View.VISIBLE);
					buttonFontSize2.setVisibility(View.VISIBLE);
					buttonFontSize3.setVisibility(View.VISIBLE);
					buttonFontSize4.setVisibility(View.VISIBLE);

					// The custom state is kept only if the slider was released while this popup
					// was open; otherwise the current preset highlight is left alone.
					if (customFontSizeFlag == true) {
						setBackgroundForFontSize(typeFont.FontSizeCustom);
						SharedPreferences customSizeFlag = Reader.Instance
								.getSharedPreferences("customSizeFlag", Context.MODE_WORLD_READABLE);
						SharedPreferences.Editor e = customSizeFlag.edit();
						e.putBoolean("isCustomSize", true);
						e.commit();
					}
				}
			}
		});

		// Maps progress 0–100 linearly to a font size: size = progress * 0.47 + 18 at high density
		// (0 gives 18, 100 gives 65.0) and progress * 0.21 + 18 at low density (100 gives 39). For
		// example, progress 50 at high density gives 41.5, which shows as 41.
		seekForFontSize
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (desityDpi >= 240) {
							setText_size((float) (seekBarProgress * 0.47 + 18));
						}
						if (desityDpi <= 160) {
							setText_size((float) (seekBarProgress * 0.21 + 18));
						}
						customFontSizeFlag = true;
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						if (desityDpi >= 240) {
							setLineSpace(12);
							setCharacterSpace(1);
						}
						if (desityDpi <= 160) {
							setLineSpace(8);
							setCharacterSpace(1);
						}
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (desityDpi >= 240) {
							seekBarValue.setText(String
									.valueOf((int) (progress * 0.47 + 18)));
							editTextSample.setTextSize(
									TypedValue.COMPLEX_UNIT_PX,
									(float) (progress * 0.47 + 18));
						}
						if (desityDpi <= 160) {
							seekBarValue.setText(String
									.valueOf((int) (progress * 0.21 + 18)));
							editTextSample.setTextSize(
									TypedValue.COMPLEX_UNIT_PX,
									(float) (progress * 0.21 + 18));
						}

						// Saved for onStopTrackingTouch, whose SeekBar argument is not read.
						seekBarProgress = progress;
					}
				});

		// Each page-effect button follows the same steps: highlight itself, snapshot
		// HorizontalOption, run its reader action, then compare. A change in that option sets
		// changetoVerSlide, which the dismiss listener consumes.
		buttonEmulate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setRollPageEffect(typeRollPageEffect.Really);
				boolean temp = ScrollingPreferences.Instance().HorizontalOption
						.getValue();

				readerapp.doAction("fun_10_11");
				if (temp != ScrollingPreferences.Instance().HorizontalOption
						.getValue()) {
					changetoVerSlide = true;
				}
			}
		});

		buttonHorSlide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setRollPageEffect(typeRollPageEffect.HorizontalSlide);
				boolean temp = ScrollingPreferences.Instance().HorizontalOption
						.getValue();

				readerapp.doAction("fun_10_12");
				if (temp != ScrollingPreferences.Instance().HorizontalOption
						.getValue()) {
					changetoVerSlide = true;
				}

			}
		});

		buttonVerSlide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setRollPageEffect(typeRollPageEffect.VerticalSlide);
				boolean temp = ScrollingPreferences.Instance().HorizontalOption
						.getValue();

				readerapp.doAction("fun_10_13");

				if (temp != ScrollingPreferences.Instance().HorizontalOption
						.getValue()) {
					changetoVerSlide = true;
				}
			}
		});

		buttonNullEffect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setRollPageEffect(typeRollPageEffect.NullEffect);
				boolean temp = ScrollingPreferences.Instance().HorizontalOption
						.getValue();

				readerapp.doAction("fun_10_10");

				if (temp != ScrollingPreferences.Instance().HorizontalOption
						.getValue()) {
					changetoVerSlide = true;
				}
			}
		});

		// Closes the popup without changing anything else.
		buttonReturn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 全文搜索

		buttonSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the reader action "fun_13" runs.
				finish();
				readerapp.doAction("fun_13");
			}
		});

		// 屏幕旋转
		rotate0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The three rotation buttons pass -1, 0 and 1, the same values initRotate switches
				// on when it reads Reader.ReaderOrientation.
				Reader.Instance.setRotationMode(-1);
				initRotate();
			}
		});

		rotate1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Reader.Instance.setRotationMode(0);
				initRotate();
			}
		});

		rotate2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Reader.Instance.setRotationMode(1);
				initRotate();
			}
		});

		initRotate();

		paintLine0 = (Button) layout.findViewById(R.id.paintLine0);
		paintLine1 = (Button) layout.findViewById(R.id.paintLine1);
		paintLine2 = (Button) layout.findViewById(R.id.paintLine2);

		// State 0 also turns readerapp.paintLine on, and state 1 turns it off; state 2 below
		// changes only the stored state and leaves paintLine as it was.
		paintLine0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				readerapp.paintLine.setValue(true);
				Reader.ReaderPaintLintState.setValue(0);
				initPaintLineStatte();
			}
		});

		paintLine1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				readerapp.paintLine.setValue(false);
				Reader.ReaderPaintLintState.setValue(1);
				initPaintLineStatte();
			}
		});

		paintLine2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Reader.ReaderPaintLintState.setValue(2);
				initPaintLineStatte();
			}
		});

		initPaintLineStatte();

		// ARGB color with alpha 0xf0, so the panel background is nearly opaque.
		layout.setBackgroundColor(0xf0f0f4ed);
		int w = Reader.Instance.getWindowManager().getDefaultDisplay()
				.getWidth();
		int h = Reader.Instance.getWindowManager().getDefaultDisplay()
				.getHeight();
		// The popup is a square whose side is the shorter screen dimension, so it fits in either
		// orientation; for example, 720 x 1280 gives a 720 x 720 window.
		int side = w > h ? h : w;

		popuMenu = new PopupWindow(layout, side, side);

		popuMenu.setAnimationStyle(android.R.style.Animation_Dialog);
		popuMenu.setOutsideTouchable(false);
		popuMenu.setBackgroundDrawable(new BitmapDrawable());
		popuMenu.setFocusable(true);
		// Returns false for every event, so touches are never consumed here and reach the popup's
		// views normally.
		popuMenu.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				event.getY();
				return false;
			}
		});
		// Runs on every dismissal, including those from finish(). When a page-effect change
		// flipped the horizontal option, it clears the flag, lowers showHelpHintAnimNum by one and
		// starts the hint animation; no lower bound is checked here.
		popuMenu.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (changetoVerSlide) {
					changetoVerSlide = false;
					ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
					readerapp.showHelpHintAnimNum.setValue(readerapp.showHelpHintAnimNum
							.getValue() - 1);
					readerapp.startHintAnim();
				}
			}
		});

		popuMenu.update();
	}

	/**
	 * init must run first because it creates popuMenu; the popup is anchored at the bottom centre
	 * of the reader's main view.
	 */
	public void showMoreFunMenu() {

		init();

		popuMenu.showAtLocation(
				Reader.Instance.findViewById(R.id.main_view),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Dismisses only while the popup is showing, so calling it again after dismissal does nothing.
	 */
	private void finish() {
		if (popuMenu != null && popuMenu.isShowing()) {
			popuMenu.dismiss();
		}
	}

	/**
	 * Set by the page-effect listeners when HorizontalOption changes, and reset to false by the
	 * dismiss listener after it starts the hint animation.
	 */
	private boolean changetoVerSlide = false;
	/**
	 * Returns true for every key and action, so all keys are consumed; only a back key press
	 * (ACTION_DOWN) closes the popup.
	 */
	private OnKeyListener keyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					finish();
					break;

				default:
					break;
				}
			}
			return true;
		}
	};

	/**
	 * Disables the button for the current orientation so it reads as selected; a value other than
	 * -1, 0 or 1 leaves all three enabled.
	 */
	private void initRotate() {
		switch (Reader.ReaderOrientation.getValue()) {
		case -1:
			rotate0.setEnabled(false);
			rotate1.setEnabled(true);
			rotate2.setEnabled(true);
			break;
		case 0:
			rotate1.setEnabled(false);
			rotate0.setEnabled(true);
			rotate2.setEnabled(true);
			break;
		case 1:
			rotate2.setEnabled(false);
			rotate0.setEnabled(true);
			rotate1.setEnabled(true);
			break;
		default:
			rotate0.setEnabled(true);
			rotate1.setEnabled(true);
			rotate2.setEnabled(true);
			break;
		}
	}

	/**
	 * Same scheme as initRotate for the line-painting state: states 0–2 disable their own button,
	 * and any other value enables all three.
	 */
	private void initPaintLineStatte() {
		switch (Reader.ReaderPaintLintState.getValue()) {
		case 0:
			paintLine0.setEnabled(false);
			paintLine1.setEnabled(true);
			paintLine2.setEnabled(true);
			break;
		case 1:
			paintLine0.setEnabled(true);
			paintLine1.setEnabled(false);
			paintLine2.setEnabled(true);
			break;
		
		case 2:
			paintLine0.setEnabled(true);
			paintLine1.setEnabled(true);
			paintLine2.setEnabled(false);
			break;
		default:
			paintLine0.setEnabled(true);
			paintLine1.setEnabled(true);
			paintLine2.setEnabled(true);
			break;
		}
	}

	/**
	 * Gives the selected button a "down" drawable and the others "up"; the first and last buttons
	 * use left and right variants to match their position in the row, and an unknown type changes
	 * nothing.
	 */
	private void setBackgroundForFontSize(int type) {
		switch (type) {
		case typeFont.FontSizeSmall:
			buttonFontSize2
					.setBackgroundResource(R.drawable.bookcity_button_middle_up);
			buttonFontSize3
					.setBackgroundResource(R.drawable.bookcity_button_middle_up);
			buttonFontSize4
					.setBackgroundResource(R.drawable.bookcity_button_middle_up);
			buttonFontSizeCustom
					.setBackgroundResource(R.drawable.bookcity_button_right_up);
			buttonFontSize1
					.setBackgroundResource(R.drawable.bookcity_button_left_down);
			break;
		case typeFont.FontSizeMiddle:
			buttonFontSize1
					.setBackgroundResource(R.drawable.bookcity_button_left_up);
			buttonFontSize3
					.setBackgroundResource(R.drawable.bookcity_button_middle_up);
			buttonFontSize4
					.setBackgroundResource(R.drawable.bookcity_button_middle_up);
			buttonFontSizeCustom
					.setBackgroundResource(R.drawable.bookcity_button_right_up);
			buttonFontSize2
					.setBackgroundResource(R.drawable.bookcity_button_middle_down);
			break;
		case typeFont.FontSizeBig:
			buttonFontSize1
					.setBackgroundResource(R.drawable.bookcity_button_left_up);
			buttonFontSize2
					.setBackgroundResource(R.drawable.bookcity_button_middle_up);
			buttonFontSize4
					.setBackgroundResource(R.drawable.bookcity_button_middle_up);
			buttonFontSizeCustom
					.setBackgroundResource(R.drawable.bookcity_button_right_up);
			buttonFontSize3
					.setBackgroundResource(R.drawable.bookcity_button_middle_down);
			break;
		case typeFont.FontSizeLarge:
			buttonFontSize1
					.setBackgroundResource(R.drawable.bookcity_button_left_up);
			buttonFontSize2
					.setBackgroundResource(R.drawable.bookcity_button_middle_up);
			buttonFontSize3
					.setBackgroundResource(R.drawable.bookcity_button_middle_up);
			buttonFontSizeCustom
					.setBackgroundResource(R.drawable.bookcity_button_right_up);
			buttonFontSize4
					.setBackgroundResource(R.drawable.bookcity_button_middle_down);
			break;
		case typeFont.FontSizeCustom:
			buttonFontSize1
					.setBackgroundResource(R.drawable.bookcity_button_left_up);
			buttonFontSize2
					.setBackgroundResource(R.drawable.bookcity_button_middle_up);
			buttonFontSize3
					.setBackgroundResource(R.drawable.bookcity_button_middle_up);
			buttonFontSize4
					.setBackgroundResource(R.drawable.bookcity_button_middle_up);
			buttonFontSizeCustom
					.setBackgroundResource(R.drawable.bookcity_button_right_down);
			break;
		default:
			break;
		}
	}

	/**
	 * Same pressed and unpressed scheme as setBackgroundForFontSize, for the four page-effect
	 * buttons.
	 */
	private void setRollPageEffect(int type) {
		switch (type) {
		case typeRollPageEffect.Really:
			buttonHorSlide
					.setBackgroundResource(R.drawable.bookcity_button_middle_up);
			buttonVerSlide
					.setBackgroundResource(R.drawable.bookcity_button_middle_up);
			buttonNullEffect
					.setBackgroundResource(R.drawable.bookcity_button_right_up);
			buttonEmulate
					.setBackgroundResource(R.drawable.bookcity_button_left_down);
			break;
		case typeRollPageEffect.HorizontalSlide:
			buttonEmulate
					.setBackgroundResource(R.drawable.bookcity_button_left_up);
			buttonVerSlide
					.setBackgroundResource(R.drawable.bookcity_button_middle_up);
			buttonNullEffect
					.setBackgroundResource(R.drawable.bookcity_button_right_up);
			buttonHorSlide
					.setBackgroundResource(R.drawable.bookcity_button_middle_down);
			break;
		case typeRollPageEffect.VerticalSlide:
			buttonEmulate
					.setBackgroundResource(R.drawable.bookcity_button_left_up);
			buttonHorSlide
					.setBackgroundResource(R.drawable.bookcity_button_middle_up);
			buttonNullEffect
					.setBackgroundResource(R.drawable.bookcity_button_right_up);
			buttonVerSlide
					.setBackgroundResource(R.drawable.bookcity_button_middle_down);
			break;
		case typeRollPageEffect.NullEffect:
			buttonEmulate
					.setBackgroundResource(R.drawable.bookcity_button_left_up);
			buttonHorSlide
					.setBackgroundResource(R.drawable.bookcity_button_middle_up);
			buttonVerSlide
					.setBackgroundResource(R.drawable.bookcity_button_middle_up);
			buttonNullEffect
					.setBackgroundResource(R.drawable.bookcity_button_right_down);
			break;
		default:
			break;
		}
	}

	/**
	 * The float is truncated when stored, so 41.5 becomes 41. Line space is reset to 10 on every
	 * call, which is why callers set their own spacing afterwards. Setting myWordHeight to -1 and
	 * clearing the text caches before repainting makes the reader lay out text again at the new
	 * size.
	 */
	public void setText_size(float text_size) {

		ZLIntegerRangeOption option = ZLTextStyleCollection.Instance()
				.getBaseStyle().FontSizeOption;
		option.setValue((int) text_size);

		ZLTextStyleCollection.Instance().getBaseStyle().LineSpaceOption
				.setValue(10);
		ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
		if (null != readerapp) {
			readerapp.BookTextView.myWordHeight = -1;
			readerapp.clearTextCaches();
			readerapp.repaintView();
		}
	}

	private void setLineSpace(int value) {
		ZLTextStyleCollection.Instance().getBaseStyle().LineSpaceOption
				.setValue(value);
	}

	private void setCharacterSpace(int value) {
		ZLTextStyleCollection.Instance().getBaseStyle().CharacterSpaceOption
				.setValue(value);
	}

	/**
	 * Syncs the popup with the stored options: font size and custom flag choose the highlighted
	 * size button and the seek-bar values, and the page-turn effect chooses the highlighted effect
	 * button.
	 */
	private void initActivity() {
		float fontSize = this.getText_size();
		int turnPageEffect = this.getTurnPageEffect();
		SharedPreferences customSizeFlag = Reader.Instance
				.getSharedPreferences("customSizeFlag", Context.MODE_WORLD_READABLE);
		boolean isCustomSize = customSizeFlag.getBoolean("isCustomSize", false);

		// Only densities of 240 and up or 160 and below are handled; init() has already moved a
		// density in between to 240.
		if (desityDpi >= 240) {
			// Inverse of the seek-bar mapping, in float math and then truncated; for example,
			// stored size 43 gives (43 - 18) * 100 / 47 = 53.2, so progress 53.
			seekBarProgress = (int) ((fontSize - 18) * 100 / (65 - 18));
			seekBarTextValue = (int) fontSize;
			seekBarProgressValue = seekBarProgress;
			// A preset size highlights its preset unless isCustomSize is true; the middle size
			// ignores the flag, and any non-preset size always highlights the custom button.
			switch ((int) fontSize) {
			case 27:
				editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27);
				seekBarValue.setText(String.valueOf((int) fontSize));
				seekForFontSize.setProgress(seekBarProgress);
				if (isCustomSize == true) {
					setBackgroundForFontSize(typeFont.FontSizeCustom);
				} else {
					setBackgroundForFontSize(typeFont.FontSizeSmall);
				}

				break;
			case 31:
				setBackgroundForFontSize(typeFont.FontSizeMiddle);
				editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 31);
				break;
			case 43:
				editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 43);
				seekBarValue.setText(String.valueOf((int) fontSize));
				seekForFontSize.setProgress(seekBarProgress);
				if (isCustomSize == true) {
					setBackgroundForFontSize(typeFont.FontSizeCustom);
				} else {
					setBackgroundForFontSize(typeFont.FontSizeBig);
				}
				break;
			case 65:
				editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 65);
				seekBarValue.setText(String.valueOf((int) fontSize));
				seekForFontSize.setProgress(seekBarProgress);
				if (isCustomSize == true) {
					setBackgroundForFontSize(typeFont.FontSizeCustom);
				} else {
					setBackgroundForFontSize(typeFont.FontSizeLarge);
				}
				break;
			default:
				setBackgroundForFontSize(typeFont.FontSizeCustom);
				editTextSample
						.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				break;
			}
		}
		if (desityDpi <= 160) {
			// Low-density inverse over the 18–39 range; for example, size 27 gives 9 * 100 / 21 =
			// 42.9, so progress 42.
			seekBarProgress = (int) ((fontSize - 18) * 100 / (39 - 18));
			seekBarTextValue = (int) fontSize;
			seekBarProgressValue = seekBarProgress;
			switch ((int) fontSize) {
			case 18:
				editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
				seekBarValue.setText(String.valueOf((int) fontSize));
				seekForFontSize.setProgress(seekBarProgress);
				if (isCustomSize == true) {
					setBackgroundForFontSize(typeFont.FontSizeCustom);
				} else {
					setBackgroundForFontSize(typeFont.FontSizeSmall);
				}
				break;
			case 23:
				setBackgroundForFontSize(typeFont.FontSizeMiddle);
				editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 23);
				seekBarValue.setText(String.valueOf((int) fontSize));
				seekForFontSize.setProgress(seekBarProgress);
				break;
			case 27:
				editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27);
				seekBarValue.setText(String.valueOf((int) fontSize));
				seekForFontSize.setProgress(seekBarProgress);
				if (isCustomSize == true) {
					setBackgroundForFontSize(typeFont.FontSizeCustom);
				} else {
					setBackgroundForFontSize(typeFont.FontSizeBig);
				}
				break;
			case 39:
				editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 39);
				seekBarValue.setText(String.valueOf((int) fontSize));
				seekForFontSize.setProgress(seekBarProgress);
				if (isCustomSize == true) {
					setBackgroundForFontSize(typeFont.FontSizeCustom);
				} else {
					setBackgroundForFontSize(typeFont.FontSizeLarge);
				}
				break;
			default:
				setBackgroundForFontSize(typeFont.FontSizeCustom);
				editTextSample
						.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				break;
			}
		}

		// getTurnPageEffect returns only these four codes, so one of the effect buttons is always
		// highlighted.
		switch (turnPageEffect) {
		case typeRollPageEffect.Really:
			setRollPageEffect(typeRollPageEffect.Really);
			break;
		case typeRollPageEffect.HorizontalSlide:
			setRollPageEffect(typeRollPageEffect.HorizontalSlide);
			break;
		case typeRollPageEffect.VerticalSlide:
			setRollPageEffect(typeRollPageEffect.VerticalSlide);
			break;
		case typeRollPageEffect.NullEffect:
			setRollPageEffect(typeRollPageEffect.NullEffect);
			break;
		default:
			break;
		}

	}

	/**
	 * Returns the stored integer font size widened to float.
	 */
	public float getText_size() {
		ZLIntegerRangeOption option = ZLTextStyleCollection.Instance()
				.getBaseStyle().FontSizeOption;
		int size = option.getValue();
		return size;
	}

	/**
	 * Animation off always gives NullEffect, whatever the other two options hold. With animation
	 * on, openTurnPageOption gives Really; otherwise HorizontalOption chooses between
	 * HorizontalSlide and VerticalSlide.
	 */
	public int getTurnPageEffect() {
		boolean anim = ScrollingPreferences.Instance().AnimateOption.getValue();
		boolean really = ((ZLAndroidLibrary) ZLibrary.Instance()).getWidget().openTurnPageOption
				.getValue();
		boolean horizontal = ScrollingPreferences.Instance().HorizontalOption
				.getValue();
		return anim ? (really ? typeRollPageEffect.Really
				: (horizontal ? typeRollPageEffect.HorizontalSlide
						: typeRollPageEffect.VerticalSlide))
				: typeRollPageEffect.NullEffect;
	}
}
