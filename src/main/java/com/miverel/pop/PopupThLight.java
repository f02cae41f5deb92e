/*
 * Shows a brightness popup that reads and writes screen brightness through the ZLibrary instance,
 * with a 0 to 100 slider and buttons that step by 10. The window and its views are built once on
 * first show. Each show calls reSetLightText again, so the label and slider reflect brightness
 * changed elsewhere.
 */
package com.miverel.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.reader.zlibrary.core.library.ZLibrary;

public class PopupThLight extends PopupThAbstract {
	/**
	 * Kept as fields so reSetLightText and the listeners can update them; null until initPopup
	 * runs.
	 */
	TextView tv;
	SeekBar slider;
	public PopupThLight(int id) {
		super(id);
		tv = null;
		slider = null;
	}
	
	@Override
	public void show() {
		if (!isShow()) {
			if (mPopupWindow == null) {
				initPopup();
			}
			reSetLightText();
			mPopupWindow.setFocusable(true);
			mPopupWindow.showAtLocation(PopupManager.ac.findViewById(R.id.main_view),
					Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * Slider progress equals the brightness value itself, so brightness 40 shows as progress 40.
	 */
	private void reSetLightText(){
		int myStartBrightness = ZLibrary.Instance().getScreenBrightness();
		
		tv.setText("当前亮度：" + myStartBrightness);
		slider.setMax(100);
		slider.setProgress(myStartBrightness);
	}
	
	private void initPopup(){
		LayoutInflater mLayoutInflater = (LayoutInflater) PopupManager.ac
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = mLayoutInflater.inflate(
				R.layout.bookviewer_seekbardialog_light, null);

		popupView.setFocusableInTouchMode(true);
		popupView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				dismiss();
				return false;
			}
		});

		// 为亮度界面设置弹出窗口里的按钮监听事件和信息
		tv = (TextView) popupView.findViewById(R.id.text);
		slider = (SeekBar) popupView.findViewById(R.id.progress);
		// Fills the views before the listener is attached.
		reSetLightText();
		slider.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				if (fromUser) {

					ZLibrary.Instance().setScreenBrightness(progress);

					tv.setText("当前亮度：" + ZLibrary.Instance().getScreenBrightness());
					// Reads the value back after setting it, so the label and slider show the
					// brightness the library actually kept.
					slider.setProgress(ZLibrary.Instance().getScreenBrightness());

				}
			}
		});
		Button left = (Button) popupView.findViewById(R.id.left_button);
		left.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Steps down by 10 and refreshes the views from the stored value; for example 35
				// becomes 25.
				ZLibrary.Instance().setScreenBrightness(
						ZLibrary.Instance().getScreenBrightness() - 10);

				tv.setText("当前亮度：" + ZLibrary.Instance().getScreenBrightness());
				slider.setProgress(ZLibrary.Instance().getScreenBrightness());
				// A brightness read back as 0 is set to 1; this runs after the label and slider
				// were refreshed.
				if (ZLibrary.Instance().getScreenBrightness() == 0) {
					ZLibrary.Instance().setScreenBrightness(1);
				}

			}

		});
		Button right = (Button) popupView.findViewById(R.id.right_button);
		right.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Steps up by 10; unlike the decrease button, it applies no bound of its own.
				ZLibrary.Instance().setScreenBrightness(
						ZLibrary.Instance().getScreenBrightness() + 10);

				tv.setText("当前亮度：" + ZLibrary.Instance().getScreenBrightness());
				slider.setProgress(ZLibrary.Instance().getScreenBrightness());
			}

		});

		mPopupWindow = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
	}
}
