/*
 * Shows a reader settings panel and writes each choice straight into shared reader state: font
 * size presets and a slider for a custom size, four page-turn effects, three rotation modes and
 * three paint-line states. onCreate binds the views and settles the screen density into one of two
 * branches. It then calls initActivity, which reads the current base font size, the "isCustomSize"
 * preference and the scrolling options so the right buttons start highlighted. Font changes go
 * through setText_size, setLineSpace and setCharacterSpace into the base text style. Page-turn
 * buttons run a ReaderApp action and note whether the horizontal scrolling option flipped, which
 * onPause acts on once.
 */
package com.miverel.reader.android.fbreader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
 * Each button group shows the active choice by giving it a "down" background, or by disabling it,
 * and is refreshed from shared state after every click.
 */
public class MoreFunActivity extends Activity {
	private static final String TAG = "MoreFunActivity";

	private TextView editTextSample;

	private Button buttonFontSize1;
	private Button buttonFontSize2;
	private Button buttonFontSize3;
	private Button buttonFontSize4;
	private Button buttonFontSizeCustom;

	private Button rotate0;
	private Button rotate1;
	private Button rotate2;
	private Button paintLine0;
	private Button paintLine1;
	private Button paintLine2;
	private Button buttonEmulate;
	private Button buttonHorSlide;
	private Button buttonVerSlide;
	private Button buttonNullEffect;

	private Button buttonReturn;
	private Button buttonSearch;//全文搜索

	private SeekBar seekForFontSize;
	private LinearLayout seekBarLinear;
	private TextView seekBarValue;

	private FrameLayout layout_title;
	private FrameLayout layout_bg;

	/**
	 * Set to true only when a slider drag is released. It is read when the custom panel is closed,
	 * to decide whether the custom button is highlighted and the preference is saved as true.
	 */
	private boolean customFontSizeFlag = false;//当前是否为自定义文字大小
	/**
	 * Last slider position, written by onProgressChanged and by initActivity. It is read on
	 * release to compute the size that gets applied.
	 */
	private int seekBarProgress;
	/**
	 * Label and progress that the custom panel shows when it opens. The preset buttons set them,
	 * but initActivity recomputes both from the current font size just before the panel uses them.
	 */
	private int seekBarTextValue;
	private int seekBarProgressValue;
	/**
	 * Holds the screen density. It is forced to either 240 and up or 160 and below, so every
	 * branch below that tests it matches exactly one case.
	 */
	private int desityDpi;

	/**
	 * Taken once when the activity is constructed. onCreate declares a local of the same name, and
	 * that local is the one the listeners capture.
	 */
	final ReaderApp readerapp = (ReaderApp)ZLApplication.Instance();
	/**
	 *@Description:这些常量并不与最后使用有关,只作为中间换重置三个按钮之状态使用!!!
	 */
	public class typeFont {
		static final int FontSizeSmall = 0;
		static final int FontSizeMiddle = 1;
		static final int FontSizeBig = 2;
		static final int FontSizeLarge = 3;
		static final int FontSizeCustom = 4; //使用自定义文字大小
	}
	/**
	 * Values returned by getTurnPageEffect and passed to setRollPageEffect to choose which
	 * page-turn button is highlighted.
	 */
	public class typeRollPageEffect
	{
		static final int Really = 0;
		static final int HorizontalSlide = 1;
		static final int VerticalSlide = 2;
		static final int NullEffect = 3;
	}
	
	public static Bitmap bm1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Views must be bound before initActivity runs, because it writes to the sample text, the
		// slider label and the slider itself.
		setContentView(R.layout.reader_popupmenu_morefunc);

		editTextSample = (TextView) findViewById(R.id.editTextSample);
		buttonFontSize1 = (Button) findViewById(R.id.buttonFontSize1);
		buttonFontSize2 = (Button) findViewById(R.id.buttonFontSize2);
		buttonFontSize3 = (Button) findViewById(R.id.buttonFontSize3);
		buttonFontSize4 = (Button) findViewById(R.id.buttonFontSize4);
		buttonFontSizeCustom = (Button) findViewById(R.id.buttonFontSizeCustom);

		buttonEmulate = (Button) findViewById(R.id.buttonEmulate);
		buttonHorSlide = (Button) findViewById(R.id.buttonHorSlide);
		buttonVerSlide = (Button) findViewById(R.id.buttonVerSlide);
		buttonNullEffect = (Button) findViewById(R.id.buttonNullEffect);
		buttonReturn = (Button) findViewById(R.id.Button_return_formore);
		buttonSearch = (Button)findViewById(R.id.buttonAllTextSearch);

		rotate0 = (Button)findViewById(R.id.rotate0);
		rotate1 = (Button)findViewById(R.id.rotate1);
		rotate2 = (Button)findViewById(R.id.rotate2);

		seekBarValue = (TextView)findViewById(R.id.seekBarValue);

		seekForFontSize = (SeekBar) findViewById(R.id.seekForFontSize);
		seekBarLinear = (LinearLayout) findViewById(R.id.seekBarLinear);
		
		final ReaderApp readerapp = (ReaderApp)ZLApplication.Instance();
		// Only densities of 240 and up or 160 and below have a branch below. A density between 161
		// and 239 takes the high-density sizes.
		desityDpi = Reader.Instance.getResources().getDisplayMetrics().densityDpi;
		if (desityDpi > 160 && desityDpi < 240)
		{
			desityDpi = 240;
		}
		// Runs after the density is settled, since the slider mapping and the preset sizes it
		// matches both depend on the branch.
		initActivity();

		// Each preset button applies a fixed size, line space and character space for the density
		// branch, and then records that no custom size is in use. At high density the small preset
		// applies 27 px; at low density it applies 18 px, which is slider position 0 because 0.21
		// × 0 + 18 = 18.
		buttonFontSize1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setBackgroundForFontSize(typeFont.FontSizeSmall);
				if (desityDpi >= 240)
				{
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27);
					// setText_size resets the line space to 10. The setLineSpace call after it is
					// what leaves 13 in place, so these calls must stay in this order.
					setText_size(27);
					setLineSpace(13);	
					setCharacterSpace(0);
					seekBarTextValue = 27;
					seekBarProgressValue = 19;
				}
				if (desityDpi <= 160)
				{	
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
					setText_size(18);
					setLineSpace(13);	
					setCharacterSpace(0);
					seekBarTextValue = 18;
					seekBarProgressValue = 0;
				}

				customFontSizeFlag = false;//这里设置是否使用自定义字体

				// Persists the non-custom state so that the next initActivity highlights the
				// preset instead of the custom button.
				SharedPreferences customSizeFlag = getSharedPreferences("customSizeFlag", Context.MODE_WORLD_READABLE);
				Editor e = customSizeFlag.edit();
				e.putBoolean("isCustomSize", false);
				e.commit();
			}
		});
		
		buttonFontSize2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setBackgroundForFontSize(typeFont.FontSizeMiddle);
				if (desityDpi >= 240)
				{
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 31);
					setText_size(31);
					setLineSpace(12);	
					setCharacterSpace(1);

					seekBarTextValue = 31;
					seekBarProgressValue = 27;
				}
				if (desityDpi <= 160)
				{	
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 23);
					setText_size(23);	
					setLineSpace(12);	
					setCharacterSpace(1);

					seekBarTextValue = 23;
					seekBarProgressValue = 24;
				}
				customFontSizeFlag = false;//这里设置是否使用自定义字体

				SharedPreferences customSizeFlag = getSharedPreferences("customSizeFlag", Context.MODE_WORLD_READABLE);
				Editor e = customSizeFlag.edit();
				e.putBoolean("isCustomSize", false);
				e.commit();
			}
		});
		
		buttonFontSize3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setBackgroundForFontSize(typeFont.FontSizeBig);
				if (desityDpi >= 240)
				{
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 43);
					setText_size(43);
					setLineSpace(11);	
					setCharacterSpace(0);

					seekBarTextValue = 43;
					seekBarProgressValue = 51;
				}
				if (desityDpi <= 160)
				{	
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27);
					setText_size(27);	
					setLineSpace(12);	
					setCharacterSpace(1);

					seekBarTextValue = 27;
					seekBarProgressValue = 43;
				}
				customFontSizeFlag = false;//这里设置是否使用自定义字体

				SharedPreferences customSizeFlag = getSharedPreferences("customSizeFlag", Context.MODE_WORLD_READABLE);
				Editor e = customSizeFlag.edit();
				e.putBoolean("isCustomSize", false);
				e.commit();
			}
		});
		// At high density the large preset is 65 px, which matches slider position 100 (0.47 × 100
		// + 18 = 65). At low density it is 39 px, which matches 0.21 × 100 + 18 = 39.
		buttonFontSize4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setBackgroundForFontSize(typeFont.FontSizeLarge);
				if (desityDpi >= 240)
				{
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 65);
					setText_size(65);
					setLineSpace(0);	
					setCharacterSpace(0);

					seekBarTextValue = 65;
					seekBarProgressValue = 100;
				}
				if (desityDpi <= 160)
				{	
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 39);
					setText_size(39);	
					setLineSpace(0);	
					setCharacterSpace(1);

					seekBarTextValue = 43;
					seekBarProgressValue = 100;
				}
				customFontSizeFlag = false;//这里设置是否使用自定义字体

				SharedPreferences customSizeFlag = getSharedPreferences("customSizeFlag", Context.MODE_WORLD_READABLE);
				Editor e = customSizeFlag.edit();
				e.putBoolean("isCustomSize", false);
				e.commit();
			}
		});
		// Toggles between the slider panel and the four preset buttons. The visibility of the
		// slider row tells which state is showing.
		buttonFontSizeCustom.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (seekBarLinear.getVisibility() == View.GONE)
				{
					seekBarLinear.setVisibility(View.VISIBLE);
					buttonFontSize1.setVisibility(View.GONE);
					buttonFontSize2.setVisibility(View.GONE);
					buttonFontSize3.setVisibility(View.GONE);
					buttonFontSize4.setVisibility(View.GONE);

					//將seekBar預設值設置為當前系統設置值
					initActivity();
					seekBarValue.setText(String.valueOf(seekBarTextValue));
					seekForFontSize.setProgress(seekBarProgressValue);
				}
				else
				{
					seekBarLinear.setVisibility(View.GONE);
					buttonFontSize1.setVisibility(View.VISIBLE);
					buttonFontSize2.setVisibility(View.VISIBLE);
					buttonFontSize3.setVisibility(View.VISIBLE);
					buttonFontSize4.setVisibility(View.VISIBLE);

					// Closing the panel keeps the current highlight unless a drag has finished
					// since the flag was last cleared. Only then is the custom button marked and
					// "isCustomSize" saved as true.
					if (customFontSizeFlag)
					{
						setBackgroundForFontSize(typeFont.FontSizeCustom);

						SharedPreferences customSizeFlag = getSharedPreferences("customSizeFlag", Context.MODE_WORLD_READABLE);
						Editor e = customSizeFlag.edit();
						e.putBoolean("isCustomSize", true);
						e.commit();
					}
				}
			}
		});

		// During a drag only the sample text and label follow the thumb. The base style size
		// changes once, on release, using the progress last stored by onProgressChanged.
		seekForFontSize.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (desityDpi >= 240)
				{
					// Uses the same linear mapping as onProgressChanged, truncated to an int
					// inside setText_size. For example, progress 53 gives 0.47 × 53 + 18 = 42.91,
					// which is applied as 42.
					setText_size((float) (seekBarProgress*0.47 + 18));
				}
				if (desityDpi <= 160)
				{
					setText_size((float) (seekBarProgress*0.21 + 18));
				}

				customFontSizeFlag = true;//这里设置是否使用自定义字体
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Line and character spacing are set when a drag begins. The setText_size call on
				// release then sets the line space to 10 again.
				if (desityDpi >= 240)
				{
					setLineSpace(12);	
					setCharacterSpace(1);
				}
				if (desityDpi <= 160)
				{
					setLineSpace(8);	
					setCharacterSpace(1);
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// 进度 0..100 映射为字号，起点为 18
				if (desityDpi >= 240)
				{
					// The label is truncated to an int while the sample keeps the fractional pixel
					// size. At high density, progress 50 shows "41" and draws the sample at 41.5
					// px.
					seekBarValue.setText(String.valueOf((int)(0.47 * progress + 18)));
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.47 * progress + 18));
				}
				if (desityDpi <= 160)
				{
					seekBarValue.setText(String.valueOf((int)(0.21 * progress + 18)));
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(0.21 * progress + 18));
				}
				seekBarProgress = progress;
			}
		});

		// Each page-turn button highlights itself and runs its ReaderApp action. It compares the
		// horizontal scrolling option before and after the action, and a change sets
		// changetoVerSlide for onPause.
		buttonEmulate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setRollPageEffect(typeRollPageEffect.Really);

				boolean temp = ScrollingPreferences.Instance().HorizontalOption.getValue();
				readerapp.doAction("fun_10_11");

				if(temp != ScrollingPreferences.Instance().HorizontalOption.getValue()) {
					changetoVerSlide = true;
				}
			}
		});

		buttonHorSlide.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setRollPageEffect(typeRollPageEffect.HorizontalSlide);
				boolean temp = ScrollingPreferences.Instance().HorizontalOption.getValue();
				
				readerapp.doAction("fun_10_12");

				if(temp != ScrollingPreferences.Instance().HorizontalOption.getValue()) {
					changetoVerSlide = true;
				}
			}
		});

		buttonVerSlide.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				setRollPageEffect(typeRollPageEffect.VerticalSlide);

				boolean temp = ScrollingPreferences.Instance().HorizontalOption.getValue();
				readerapp.doAction("fun_10_13");

				if(temp != ScrollingPreferences.Instance().HorizontalOption.getValue()) {
					changetoVerSlide = true;
				}
			}
		});

		buttonNullEffect.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setRollPageEffect(typeRollPageEffect.NullEffect);

				boolean temp = ScrollingPreferences.Instance().HorizontalOption.getValue();
				readerapp.doAction("fun_10_10");

				if(temp != ScrollingPreferences.Instance().HorizontalOption.getValue()) {
					changetoVerSlide = true;
				}
			}
		});

		buttonReturn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MoreFunActivity.this.finish();
			}
		});

		// Closes this panel first and then asks ReaderApp to run the "fun_13" action.
		buttonSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MoreFunActivity.this.finish();
				readerapp.doAction("fun_13");
			}
		});
		// Each rotation button passes −1, 0 or 1 to setRotationMode and then rebuilds the enabled
		// states from Reader.ReaderOrientation.
		rotate0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				Reader.Instance.setRotationMode(-1);
				initRotate();
			}
		});
		rotate1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				Reader.Instance.setRotationMode(0);
				initRotate();
			}
		});

		rotate2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				Reader.Instance.setRotationMode(1);
				initRotate();
			}
		});
		initRotate();

		paintLine0 = (Button)findViewById(R.id.paintLine0);
		paintLine1 = (Button)findViewById(R.id.paintLine1);
		paintLine2 = (Button)findViewById(R.id.paintLine2);

		// paintLine0 and paintLine1 set both the ReaderApp paintLine flag and the shared state
		// value. paintLine2 changes only the state value, so the flag keeps whatever the last
		// choice left there.
		paintLine0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				readerapp.paintLine.setValue(true);
				Reader.ReaderPaintLintState.setValue(0);
				initPaintLineStatte();
			}
		});

		paintLine1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				readerapp.paintLine.setValue(false);
				Reader.ReaderPaintLintState.setValue(1);
				initPaintLineStatte();
			}
		});
		paintLine2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				Reader.ReaderPaintLintState.setValue(2);
				initPaintLineStatte();
			}
		});
		// Sets the initial enabled states once the paint-line buttons are bound, which happens
		// later in onCreate than for the other groups.
		initPaintLineStatte();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// The flag is cleared before acting, so the hint count is lowered and the hint animation
		// started only once per flip of the horizontal option, however often the activity pauses.
		if(changetoVerSlide) {
			changetoVerSlide = false;
			ReaderApp readerapp = (ReaderApp)ZLApplication.Instance();
			readerapp.showHelpHintAnimNum.setValue(readerapp.showHelpHintAnimNum.getValue() - 1);
			readerapp.startHintAnim();
		}
		
	}	

	/**
	 * Set by the page-turn listeners when their action flipped the horizontal scrolling option,
	 * and consumed in onPause.
	 */
	private boolean changetoVerSlide = false;
	/**
	 * Disables the button matching Reader.ReaderOrientation: −1 maps to rotate0, 0 to rotate1 and
	 * 1 to rotate2. Any other value leaves all three enabled.
	 */
	private void initRotate()
	{
		switch (Reader.ReaderOrientation.getValue())
		{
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
	 * Same pattern as initRotate for Reader.ReaderPaintLintState: values 0, 1 and 2 disable the
	 * matching paintLine button, and anything else enables all three.
	 */
	private void initPaintLineStatte()
	{
		switch (Reader.ReaderPaintLintState.getValue())
		{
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
	 * Gives the chosen button its "down" drawable and the others "up". The left, middle and right
	 * variants follow each button's place in the row, with the custom button at the right. An
	 * unknown type changes nothing.
	 */
	private void setBackgroundForFontSize(int typeFontSize) {
		switch (typeFontSize) {
			case typeFont.FontSizeSmall:
				buttonFontSize2.setBackgroundResource(R.drawable.bookcity_button_middle_up);
				buttonFontSize3.setBackgroundResource(R.drawable.bookcity_button_middle_up);
				buttonFontSize4.setBackgroundResource(R.drawable.bookcity_button_middle_up);
				buttonFontSizeCustom.setBackgroundResource(R.drawable.bookcity_button_right_up);
				buttonFontSize1.setBackgroundResource(R.drawable.bookcity_button_left_down);
				break;
			case typeFont.FontSizeMiddle:
				buttonFontSize1.setBackgroundResource(R.drawable.bookcity_button_left_up);
				buttonFontSize3.setBackgroundResource(R.drawable.bookcity_button_middle_up);
				buttonFontSize4.setBackgroundResource(R.drawable.bookcity_button_middle_up);
				buttonFontSizeCustom.setBackgroundResource(R.drawable.bookcity_button_right_up);
				buttonFontSize2.setBackgroundResource(R.drawable.bookcity_button_middle_down);
				break;
			case typeFont.FontSizeBig:
				buttonFontSize1.setBackgroundResource(R.drawable.bookcity_button_left_up);
				buttonFontSize2.setBackgroundResource(R.drawable.bookcity_button_middle_up);
				buttonFontSize4.setBackgroundResource(R.drawable.bookcity_button_middle_up);
				buttonFontSizeCustom.setBackgroundResource(R.drawable.bookcity_button_right_up);
				buttonFontSize3.setBackgroundResource(R.drawable.bookcity_button_middle_down);
				break;
			case typeFont.FontSizeLarge:
				buttonFontSize1.setBackgroundResource(R.drawable.bookcity_button_left_up);
				buttonFontSize2.setBackgroundResource(R.drawable.bookcity_button_middle_up);
				buttonFontSize3.setBackgroundResource(R.drawable.bookcity_button_middle_up);
				buttonFontSizeCustom.setBackgroundResource(R.drawable.bookcity_button_right_up);
				buttonFontSize4.setBackgroundResource(R.drawable.bookcity_button_middle_down);
				break;
			case typeFont.FontSizeCustom:
				buttonFontSize1.setBackgroundResource(R.drawable.bookcity_button_left_up);
				buttonFontSize2.setBackgroundResource(R.drawable.bookcity_button_middle_up);
				buttonFontSize3.setBackgroundResource(R.drawable.bookcity_button_middle_up);
				buttonFontSize4.setBackgroundResource(R.drawable.bookcity_button_middle_up);
				buttonFontSizeCustom.setBackgroundResource(R.drawable.bookcity_button_right_down);
				break;
			default:
				break;
		}
	}

	/**
	 * Same highlighting scheme for the page-turn row: emulate on the left, the two slides in the
	 * middle and the no-effect button on the right. An unknown type changes nothing.
	 */
	private void setRollPageEffect(int type) {
		switch (type) {
			case typeRollPageEffect.Really:
				buttonHorSlide.setBackgroundResource(R.drawable.bookcity_button_middle_up);
				buttonVerSlide.setBackgroundResource(R.drawable.bookcity_button_middle_up);
				buttonNullEffect.setBackgroundResource(R.drawable.bookcity_button_right_up);
				buttonEmulate.setBackgroundResource(R.drawable.bookcity_button_left_down);
				break;
			case typeRollPageEffect.HorizontalSlide:
				buttonEmulate.setBackgroundResource(R.drawable.bookcity_button_left_up);
				buttonVerSlide.setBackgroundResource(R.drawable.bookcity_button_middle_up);
				buttonNullEffect.setBackgroundResource(R.drawable.bookcity_button_right_up);
				buttonHorSlide.setBackgroundResource(R.drawable.bookcity_button_middle_down);
				break;
			case typeRollPageEffect.VerticalSlide:
				buttonEmulate.setBackgroundResource(R.drawable.bookcity_button_left_up);
				buttonHorSlide.setBackgroundResource(R.drawable.bookcity_button_middle_up);
				buttonNullEffect.setBackgroundResource(R.drawable.bookcity_button_right_up);
				buttonVerSlide.setBackgroundResource(R.drawable.bookcity_button_middle_down);
				break;
			case typeRollPageEffect.NullEffect:
				buttonEmulate.setBackgroundResource(R.drawable.bookcity_button_left_up);
				buttonHorSlide.setBackgroundResource(R.drawable.bookcity_button_middle_up);
				buttonVerSlide.setBackgroundResource(R.drawable.bookcity_button_middle_up);
				buttonNullEffect.setBackgroundResource(R.drawable.bookcity_button_right_down);
				break;
			default:
				break;
		}
	}

	/**
	 * Writes the truncated size into the shared base style, so it affects the whole reader and not
	 * only this panel. It also sets the line space to 10, so callers that want another spacing
	 * must call setLineSpace afterwards.
	 */
	public void setText_size(float text_size) {
		ZLIntegerRangeOption option = ZLTextStyleCollection
				.Instance().getBaseStyle().FontSizeOption;
		option.setValue((int) text_size);
		ZLTextStyleCollection.Instance().getBaseStyle().LineSpaceOption.setValue(10);
		ReaderApp readerapp = (ReaderApp)ZLApplication.Instance();
		// With a ReaderApp present, the word height is set to −1 and the text caches are cleared
		// before the repaint. Without one, only the style options change.
		if (readerapp != null)
		{	
			readerapp.BookTextView.myWordHeight = -1;
			readerapp.clearTextCaches();
			readerapp.repaintView();
		}
	}
	

	private void setLineSpace(int value) {
		ZLTextStyleCollection.Instance().getBaseStyle().LineSpaceOption.setValue(value);
	}

	private void setCharacterSpace(int value) {
		ZLTextStyleCollection.Instance().getBaseStyle().CharacterSpaceOption.setValue(value);
	}
	/**
	 * Rebuilds the panel from shared state: the base font size, the page-turn options and the
	 * "isCustomSize" preference (false when it has never been written). It fills seekBarProgress,
	 * seekBarTextValue and seekBarProgressValue as side effects, and the custom button relies on
	 * these.
	 */
	private void initActivity() {
		float fontSize = getText_size();
		
		int turnPageEffect = getTurnPageEffect();
		boolean isCustomSize = false;
		SharedPreferences customSizeFlag = getSharedPreferences("customSizeFlag", Context.MODE_WORLD_READABLE);
		isCustomSize = customSizeFlag.getBoolean("isCustomSize", false);
		
		if (desityDpi >= 240)
		{
			// Inverts the slider mapping 0.47 × progress + 18. For a size of 43 this gives (25 ×
			// 100) / 47 = 53.19, truncated to 53. Sizes below 18 would give a negative progress.
			seekBarProgress = (int)(((fontSize-18)*100)/47);
			seekBarTextValue = (int)fontSize;
			seekBarProgressValue = seekBarProgress;
			// Only the preset sizes for this density get a preset highlight, and even then only
			// while "isCustomSize" is false. Any other size falls to default, which highlights
			// custom and draws the sample at that size without touching the slider.
			switch ((int)fontSize) {
				case 27:
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27);
					seekBarValue.setText(String.valueOf((int)fontSize));
					seekForFontSize.setProgress(seekBarProgress);
					if (isCustomSize)
					{
						setBackgroundForFontSize(typeFont.FontSizeCustom);
					}
					else
					{
						setBackgroundForFontSize(typeFont.FontSizeSmall);
					}
					break;
				// For 31 only the highlight and sample are updated; the bar label and progress
				// are not.
				case 31:
					setBackgroundForFontSize(isCustomSize ? typeFont.FontSizeCustom : typeFont.FontSizeMiddle);
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 31);
					break;
				case 43:
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 43);
					seekBarValue.setText(String.valueOf((int)fontSize));
					seekForFontSize.setProgress(seekBarProgress);
					if (isCustomSize)
					{
						setBackgroundForFontSize(typeFont.FontSizeCustom);
					}
					else
					{
						setBackgroundForFontSize(typeFont.FontSizeBig);
					}
					break;
				case 65:
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 65);
					seekBarValue.setText(String.valueOf((int)fontSize));
					seekForFontSize.setProgress(seekBarProgress);
					if (isCustomSize)
					{
						setBackgroundForFontSize(typeFont.FontSizeCustom);
					}
					else
					{
						setBackgroundForFontSize(typeFont.FontSizeLarge);
					}
					break;
				default:
					setBackgroundForFontSize(typeFont.FontSizeCustom);
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
					break;

			}
		}
		if (desityDpi <= 160)
		{
			// Inverts the low-density mapping 0.21 × progress + 18. For a size of 23 this gives (5
			// × 100) / 21 = 23.8, truncated to 23. Reapplying that value gives 0.21 × 23 + 18 =
			// 22.83.
			seekBarProgress = (int)(((fontSize-18)*100)/21);
			seekBarTextValue = (int)fontSize;
			seekBarProgressValue = seekBarProgress;
			switch ((int)fontSize) {
				case 18:
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
					seekBarValue.setText(String.valueOf((int)fontSize));
					seekForFontSize.setProgress(seekBarProgress);
					if (isCustomSize)
					{
						setBackgroundForFontSize(typeFont.FontSizeCustom);
					}
					else
					{
						setBackgroundForFontSize(typeFont.FontSizeSmall);
					}
					break;
				case 23:
					setBackgroundForFontSize(isCustomSize ? typeFont.FontSizeCustom : typeFont.FontSizeMiddle);
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 23);
					seekBarValue.setText(String.valueOf((int)fontSize));
					seekForFontSize.setProgress(seekBarProgress);
					break;
				case 27:
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27);
					seekBarValue.setText(String.valueOf((int)fontSize));
					seekForFontSize.setProgress(seekBarProgress);
					if (isCustomSize)
					{
						setBackgroundForFontSize(typeFont.FontSizeCustom);
					}
					else
					{
						setBackgroundForFontSize(typeFont.FontSizeBig);
					}
					break;
				case 39:
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, 39);
					seekBarValue.setText(String.valueOf((int)fontSize));
					seekForFontSize.setProgress(seekBarProgress);
					if (isCustomSize)
					{
						setBackgroundForFontSize(typeFont.FontSizeCustom);
					}
					else
					{
						setBackgroundForFontSize(typeFont.FontSizeLarge);
					}
					break;
				default:
					setBackgroundForFontSize(typeFont.FontSizeCustom);
					editTextSample.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
					break;

			}
		}
		// getTurnPageEffect only returns the four known constants, so the default branch is never
		// reached with its result.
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
	 * The base style stores an integer size, so the float returned here never has a fractional
	 * part.
	 */
	public float getText_size() {
		ZLIntegerRangeOption option = ZLTextStyleCollection
				.Instance().getBaseStyle().FontSizeOption;
		int size = option.getValue();
		return size;
	}

	/**
	 * When animation is off the result is NullEffect, whatever the other two options say. When it
	 * is on, the turn-page option selects Really, and otherwise the horizontal option chooses
	 * between the horizontal and vertical slides.
	 */
	public int getTurnPageEffect() {
		boolean anim = ScrollingPreferences.Instance().AnimateOption
				.getValue();

		boolean really = ((ZLAndroidLibrary) ZLibrary.Instance()).getWidget().openTurnPageOption
				.getValue();
		boolean horizontal = ScrollingPreferences.Instance().HorizontalOption
				.getValue();
		return anim ? (really ? typeRollPageEffect.Really : (horizontal ? typeRollPageEffect.HorizontalSlide : typeRollPageEffect.VerticalSlide)) : typeRollPageEffect.NullEffect;
	}

}
