/*
 * Works as the same picker as ContactList but reads the older Contacts.People provider, where each
 * person row already carries a number, so no per-contact phone query is made. onCreate shows a
 * progress dialog and starts a worker thread running init. init fills the static list, builds the
 * adapter and posts to showListHandler, which attaches it on the main thread, shows the list and
 * dismisses the dialog. A click returns that row's number as "phonenum" with RESULT_OK.
 */
package com.miverel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactList1 extends Activity {
	ListView listv = null;
	AlertDialog dialog = null;
	SimpleAdapter listItemAdapter = null;
	/**
	 * Created along with the activity on the main thread, so its messages are handled there.
	 */
	Handler showListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				listv.setAdapter(listItemAdapter);
				layout.setVisibility(LinearLayout.VISIBLE);
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	LinearLayout layout = null;
	static List<Map<String, Object>> list = null;
	static String phone_num = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(getview());

		dialog = new AlertDialog.Builder(this).setTitle("正在读取通讯录").setMessage(
				"请稍候...").create();
		dialog.setCancelable(false);
		dialog.show();
		Thread t = new Thread(new Runnable() {
			public void run() {
				init();
			}
		});
		t.start();

	}

	/**
	 * Runs on the worker thread started in onCreate, then posts to showListHandler.
	 */
	private void init() {

		list = new ArrayList<Map<String, Object>>();
		getContentResolver();
		Cursor cursor = this.getContentResolver().query(Contacts.People.CONTENT_URI,
				null, null, null, "display_name");
		// Takes People.NUMBER as stored, so a null column gives a null number; rows with a null
		// name are skipped.
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			int nameFieldColumnIndex = cursor
					.getColumnIndex(Contacts.People.DISPLAY_NAME);
			String name = cursor.getString(nameFieldColumnIndex);
			String phoneNumber = cursor.getString(cursor
					.getColumnIndex(Contacts.People.NUMBER));

			map.put("cxy_name", name);
			map.put("cxy_num", phoneNumber);
			if (name != null)
				list.add(map);
		}
		cursor.close();
		// An empty result becomes one placeholder row with an empty number.
		if (list.size() < 1) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cxy_name", "电话本获取为空！");
			map.put("cxy_num", "");
			list.add(map);
		}
		listItemAdapter = new SimpleAdapter(this, list,
				android.R.layout.simple_list_item_2, new String[] { "cxy_name",
						"cxy_num" }, new int[] { android.R.id.text1,
						android.R.id.text2 });
		listv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter shows list unchanged, so the clicked position indexes it directly;
				// the number is also kept in the static phone_num.
				String number = (String) list.get(position).get("cxy_num");
				phone_num = null;
				phone_num = number;
				Bundle bunde = new Bundle();
				Intent intent = new Intent();
				bunde.putString("phonenum", number);
				intent.putExtras(bunde);
				setResult(RESULT_OK, intent);
				ContactList1.this.finish();
			}
		});

		Message msg = new Message();
		msg.what = 0;
		showListHandler.sendMessage(msg);
	}

	private View getview() {
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		listv = new ListView(this);
		layout.addView(listv);
		// Stays hidden until showListHandler runs, so only the dialog is seen while loading.
		layout.setVisibility(LinearLayout.GONE);
		return layout;
	}
}
