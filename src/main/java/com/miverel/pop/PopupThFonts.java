/*
 * Shows a font-size popup whose slider offset maps to the base text style's size option, with
 * progress equal to size minus MinValue. The window is built once on first show, and every show
 * refreshes the label and slider before anchoring at the bottom right of the main view. Dragging
 * writes the size directly and forces a relayout. The side buttons run the reader's decrease and
 * increase actions and then read the option back to update the slider and label.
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
import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.core.options.ZLIntegerRangeOption;
import com.miverel.reader.zlibrary.text.view.style.ZLTextStyleCollection;

public class PopupThFonts extends PopupThAbstract  {

	public PopupThFonts(int id) {
		super(id);
	}

	@Override
	public void show() {
		if (!isShow()) {
			if (mPopupWindow == null) {
				initPopup();
			}
			// Resyncs with the current size on every show, because it may have changed while the
			// popup was hidden. For example, MinValue 10 and size 24 give progress 14.
			final ZLIntegerRangeOption option = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption;
			final View content = mPopupWindow.getContentView();
			((TextView) content.findViewById(R.id.text)).setText("当前字号：" + option.getValue());
			((SeekBar) content.findViewById(R.id.progress)).setProgress(option.getValue() - option.MinValue);
			// Focusable so the popup view receives key events, which dismiss it through the key
			// listener.
			mPopupWindow.setFocusable(true);
			mPopupWindow.showAtLocation(PopupManager.ac.findViewById(R.id.main_view),
					Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
		}
	}

	private void initPopup(){
		LayoutInflater mLayoutInflater = (LayoutInflater) PopupManager.ac
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = mLayoutInflater.inflate(
				R.layout.bookviewer_seekbardialog_font, null);
		popupView.setFocusableInTouchMode(true);
		// Every key event, press or release, dismisses the popup; returning false leaves the event
		// unconsumed.
		popupView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				dismiss();
				return false;
			}
		});

		/*为字号界面设置弹出窗口里的按钮监听事件和信息*/
		final TextView tv = (TextView) popupView.findViewById(R.id.text);
		final SeekBar slider = (SeekBar) popupView
				.findViewById(R.id.progress);
		// The slider spans 50 steps above MinValue, so with MinValue 10 its end means size 60.
		slider.setMax(50);
		slider.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags change the size; setProgress calls from show and the buttons
				// arrive with fromUser false, so they do not loop back here.
				if (fromUser) {
					ZLIntegerRangeOption option = ZLTextStyleCollection.Instance()
							.getBaseStyle().FontSizeOption;
					// For example, progress 14 with MinValue 10 stores size 24.
					option.setValue(option.MinValue + progress);
					// Clears the cached word height and the text caches before repainting, so the
					// page is measured again at the new size.
					reader_app.BookTextView.myWordHeight = -1;
					reader_app.BookTextView.getStartPosition();
					reader_app.clearTextCaches();
					reader_app.repaintView();
					tv.setText("当前字号：" + (option.MinValue + progress));
				}
			}
		});

		Button left = (Button) popupView.findViewById(R.id.left_button);
		left.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
				// The action changes the option itself; slider and label are read back from the
				// option afterwards, so they follow whatever step the action took.
				readerapp.doAction("decreaseFont");

				slider.setProgress(ZLTextStyleCollection.Instance()
						.getBaseStyle().FontSizeOption.getValue()
						- ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.MinValue);
				tv.setText("当前字号："
						+ ZLTextStyleCollection.Instance().getBaseStyle()
						.FontSizeOption.getValue());

			}

		});
		Button right = (Button) popupView.findViewById(R.id.right_button);
		right.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
				// At MaxValue the action is skipped and the slider is pinned to its end of 50.
				if (ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption
						.getValue() != ZLTextStyleCollection.Instance()
						.getBaseStyle().FontSizeOption.MaxValue) {
					readerapp.doAction("increaseFont");
					slider.setProgress(ZLTextStyleCollection.Instance()
							.getBaseStyle().FontSizeOption.getValue()
							- ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.MinValue);
					tv.setText("当前字号："
							+ ZLTextStyleCollection.Instance().getBaseStyle()
							.FontSizeOption.getValue());

				} else {
					slider.setProgress(50);
					tv.setText("当前字号："
							+ ZLTextStyleCollection.Instance().getBaseStyle()
							.FontSizeOption.getValue());

				}
			}

		});

		mPopupWindow = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
	}
}
