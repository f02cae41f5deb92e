/*
 * Tells the user the SD card is unavailable and shuts the client down through
 * StaticData.exitClient, from either the button or any key press.
 */
package com.miverel.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.sunshinereader.logo.StaticData;

public class showDia extends Activity {
	private  Button btn;
	private TextView et;
	private TextView title;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Window win=getWindow();
		// The left-icon feature must be requested before setContentView, and its drawable set
		// after it.
		win.requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.util_show_dialog);
		win.setFeatureDrawableResource( Window.FEATURE_LEFT_ICON ,R.drawable.icon );
		btn=(Button)findViewById( R.id.button3 );
		btn.setText("退出");
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exit();
				showDia.this.finish();
			}
		});
		et=(TextView)findViewById( R.id.message);
		et.setText("SDCARD不可用，程序将退出！");
		title=(TextView)findViewById( R.id.alertTitle);
		title.setText( R.string.app_name );

	}

	/**
	 * Every key, back included, runs exit and is consumed; unlike the button, this path does not
	 * finish the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

			exit();
		return true;
	}

	private  void exit(){
		try {
			StaticData.exitClient();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
