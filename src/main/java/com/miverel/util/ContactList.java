/*
 * Lets the user pick a phone number from the device contacts and returns it to the caller as the
 * "phonenum" extra with RESULT_OK. onCreate builds a hidden list, shows a non-cancellable progress
 * dialog and starts a worker thread running init. init reads each contact and its phone rows into
 * the static list, builds the adapter and posts a message to showListHandler. The handler then
 * attaches the adapter, reveals the list and dismisses the dialog.
 */
package com.miverel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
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

public class ContactList extends Activity {
	ListView listv = null;
	AlertDialog dialog = null;
	SimpleAdapter listItemAdapter = null;
	/**
	 * Created in a field initializer, so it binds to the thread that creates the activity, the
	 * main thread; handleMessage therefore makes its view changes there, whatever the message
	 * holds.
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
	/**
	 * Static rows of the shown list, each map holding "cxy_name" and "cxy_num"; each init replaces
	 * it with a fresh list, and it outlives the activity.
	 */
	static List<Map<String, Object>> list = null;
	/**
	 * Static copy of the last number picked, still readable after the activity finishes.
	 */
	static String phone_num = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(getview());

		dialog = new AlertDialog.Builder(this).setMessage("请稍候...").setTitle(
				"正在读取通讯录").create();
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
	 * Runs on the worker thread started in onCreate. All view changes except the click listener
	 * are handed to showListHandler at the end.
	 */
	private void init() {

		list = new ArrayList<Map<String, Object>>();
		ContentResolver cr = getContentResolver();
		String name="",strnum=null;
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
				"display_name");
		// One map per contact, in display-name order; a contact whose name is null is read but not
		// added.
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			name = cursor.getString(nameFieldColumnIndex);
			strnum=null;
			// An exception in the phone lookup is swallowed, leaving strnum null for that contact
			// while its name is still listed.
			try{
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phone = cr.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                            + " = ?", new String[] { contactId },
					ContactsContract.Contacts.DISPLAY_NAME);
			// Starts empty, so a contact with no phone rows gets "", and one whose rows all fail
			// the mobile test gets the last number read; for rows "5551234" then "12345678" the
			// second is kept, since it starts with 1 and has 8 characters.
			String phoneNumber = "";
	         while (phone.moveToNext()) {
	             phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.
	                     Phone.NUMBER));
	             // prefer the last number that looks like a mobile number
	             if(phoneNumber!=null&&phoneNumber.startsWith("1")&&phoneNumber.length()>7)
	             {
	            	 strnum=phoneNumber;
	             }
	         }
	         if(strnum==null)
	          {
	        	  strnum=phoneNumber;
	          }
	         phone.close();
			}
			catch (Exception e) {
				}
			map.put("cxy_name", name);
			map.put("cxy_num", strnum);
			if (name != null)
				list.add(map);
		}
		cursor.close();
		// With no named contacts, a single placeholder row with an empty number is shown, and
		// picking it returns "".
		if (list.size() < 1) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cxy_name", "电话本获取为空！");
			map.put("cxy_num", "");
			list.add(map);
		}
		listItemAdapter = new SimpleAdapter(this, list,
				android.R.layout.simple_list_item_2, new String[] { "cxy_name","cxy_num"},
				new int[] { android.R.id.text1, android.R.id.text2 });
		// position indexes list directly, because the adapter shows list
		// unchanged.
		listv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String number = (String) list.get(position).get("cxy_num");
				phone_num = null;
				phone_num = number;
				Bundle bunde = new Bundle();
				Intent intent = new Intent();
				bunde.putString("phonenum", number);
				intent.putExtras(bunde);
				setResult(RESULT_OK, intent);
				ContactList.this.finish();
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
		// Multiple choice mode is set, but each item click finishes the activity, so only one
		// number is ever returned.
		listv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		layout.addView(listv);
		layout.setVisibility(LinearLayout.GONE);
		return layout;
	}
}
