package com.miverel.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.miverel.reader.android.fbreader.Reader;

/** The small menu that the floating icon opens over the home screen; its one choice leads back to the reader. */
public class MenuFloatActivity extends Activity {
	/** Set while the menu runs, so the icon does not open a second one. */
	public static MenuFloatActivity Instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Instance = this;
		final Button back = new Button(this);
		back.setText("返回阅读");
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MenuFloatActivity.this, Reader.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				finish();
			}
		});
		setContentView(back);
	}

	@Override
	protected void onDestroy() {
		Instance = null;
		super.onDestroy();
	}
}
