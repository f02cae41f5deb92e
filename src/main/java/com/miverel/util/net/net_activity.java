/*
 * Runs one network request for its caller and shows its progress in a dialog-style layout.
 * onCreate reads the request (URL, method, body, form strings, target file and texts) from the
 * intent extras and creates a net in mode 1 wired to this activity's handler. It then posts
 * message 1, which calls go to submit the request under tag 1234. The handler routes the task's
 * messages: progress updates the text and bar, and an error shows a retry prompt. Success or
 * cancel returns the extras with data, error and register through setResult(1) and finishes.
 */
package com.miverel.util.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvinor.reader.readingjoy_43962.R;

public class net_activity extends Activity {
	Bundle bunde;
	TextView titleView, messageView;
	Button retryButton, backButton;
	net mynet;
	ProgressBar pb;
	String url = null;
	String type = null;
	String title = null;
	String title_1 = "正在连接网络……";
	String title_2 = "正在下载数据……";
	String message;
	byte[] postdata = null;
	String postparams, postfiles;
	String filepath;
	boolean needLoadingBar;
	/**
	 * Wrap point for the progress bar when the total size is unknown.
	 */
	static int MAX_PROGRESS = 100;
	/**
	 * Tag on every request this activity submits; the handler matches task messages against it.
	 */
	final int TAG = 1234;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.net_connect_dialog);
		retryButton = (Button) findViewById(R.id.button1);
		retryButton.setText("重试");
		backButton = (Button) findViewById(R.id.button2);
		backButton.setText("返回");

		titleView = (TextView) findViewById(R.id.alertTitle);// title
		titleView.setText("联网");
		messageView = (TextView) findViewById(R.id.message);// message
		messageView.setLines(3);
		messageView.setText(title_1);

		Button b3 = (Button) findViewById(R.id.button3);
		b3.setVisibility(View.GONE);
		ImageView iv = (ImageView) findViewById(R.id.titleDivider);
		iv.setVisibility(View.VISIBLE);

		mynet = new net(this, handler, 1);

		retryButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				go();
			}
		});
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cancle();
			}
		});
		retryButton.setEnabled(false);

		// exit1 later writes the result into this same bundle, so the caller gets its request
		// extras back alongside the result.
		bunde = getIntent().getExtras();
		if (bunde != null) {
			type = bunde.getString("nettype");
			url = bunde.getString("url");
			postdata = bunde.getByteArray("postdata");
			title = bunde.getString("title");
			postparams = bunde.getString("postparams");
			postfiles = bunde.getString("postfiles");
			filepath = bunde.getString("filepath");
			needLoadingBar = bunde.getBoolean("loadingbar");
			if (title != null && title.length() > 0) {
				titleView.setText(title);
			}
			message = bunde.getString("message");
			if (message != null && message.length() > 0) {
				messageView.setText(message);
			}

		}
		// The layout holds two bars; the one not wanted is hidden and pb points at the other:
		// progress_1 when a loading bar is requested, progress otherwise.
		if (!needLoadingBar) {
			pb = (ProgressBar) findViewById(R.id.progress_1);
			pb.setVisibility(View.GONE);
			pb = (ProgressBar) findViewById(R.id.progress);
		} else {
			pb = (ProgressBar) findViewById(R.id.progress);
			pb.setVisibility(View.GONE);
			pb = (ProgressBar) findViewById(R.id.progress_1);
		}

		// Posted instead of calling go directly, so the request is submitted after onCreate
		// returns.
		handler.obtainMessage(1).sendToTarget();
	}

	private void go() {
		retryButton.setEnabled(false);
		if (message != null && message.length() > 0) {
			messageView.setText(message);
		} else {
			messageView.setText(title_1);
		}
		// Form strings take precedence over postdata, which takes precedence over a plain request;
		// a non-GET type with no body goes through the post-data overload with null, which sends
		// an empty body.
		if (postparams != null || postfiles != null) {
			mynet.post(url, postparams, postfiles, TAG, filepath);
		} else {
			if (postdata != null) {
				mynet.open(url, postdata, TAG, filepath);
			} else {
				if (type == null || type.equals("GET")) {
					mynet.open(url, TAG, filepath);
				} else {
					mynet.open(url, null, TAG, filepath);
				}
			}
		}

	}

	/**
	 * Stops every task without notifying the handler, then returns the cancel text with no data to
	 * the caller.
	 */
	private void cancle() {
		if (mynet != null) {
			mynet.close();
		}
		exit1(null, "取消联网！");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancle();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Describes the active network as [WIFI] or [subtype,extra info]; it returns an empty string
	 * when no network is active.
	 */
	private String info() {
		String s = "";
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
		} else if (cm == null || info == null || !info.isAvailable()) {
			s += "网络不可用。";
		} else {
			s += "";
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				s += "[WIFI]";
			} else {
				s += "[" + info.getSubtypeName() + "," + info.getExtraInfo()
						+ "]";
			}
		}
		return s;
	}

	/**
	 * Status text is not changed when the caller supplied its own message, so that message stays
	 * on screen.
	 */
	private void settitle(String str) {
		if (message == null || message.length() <= 0) {
			if (str == null) {
				str = "";
			}
			messageView.setText(str);
			messageView.invalidate();
		}
	}

	/**
	 * The result code is always 1; error is empty on success, and register comes from the task
	 * message's arg2.
	 */
	private void exit1(byte[] b, String error, int register) {
		if (mynet != null) {
			mynet.close();
		}
		mynet = null;
		Intent intent = new Intent();
		bunde.putByteArray("data", b);
		bunde.putString("error", error);
		bunde.putInt("register", register);
		intent.putExtras(bunde);
		setResult(1, intent);
		finish();
	}

	private void exit1(byte[] b, String error) {
		exit1(b, error, 0);
	}

	/**
	 * A null payload means failure: the activity stays open with the error text and an enabled
	 * retry button instead of finishing.
	 */
	private void exit(byte[] b, String error) {
		if (b == null) {
			messageView.setText(error + ",请稍后重试");
			messageView.invalidate();
			retryButton.setEnabled(true);
			return;
		}
		exit1(b, error);
		return;
	}

	/**
	 * n[0] is bytes received so far and n[1] is the total, or -1 when the total is unknown. With
	 * an unknown total the bar moves 10 per update and wraps at 100. With a known total, e.g.
	 * 51200 of 204800 bytes, the text reads 50k/200k and the bar is set to 25; the 100L multiply
	 * avoids int overflow.
	 */
	private void update(int[] n) {
		if (!needLoadingBar) {
			settitle("联网中,请稍候……");
		} else {
			if (n[1] == -1) {
				settitle("已下载[" + n[0] / 1024 + "k]");
				if (n[0] != 0)
					pb.incrementProgressBy(10);
				if (pb.getProgress() >= MAX_PROGRESS) {
					pb.setProgress(0);
				}
			} else {
				settitle("已下载[" + n[0] / 1024 + "k/" + n[1] / 1024 + "k]");
				pb.setProgress((int) (n[0] * 100L / n[1]));
			}
		}

	}

	/**
	 * Builds a similar layout in code; calling it replaces the title, message and button fields
	 * with new views that have no listeners, and its progress bar is a local, not pb.
	 */
	private View getview() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		l1.gravity = Gravity.CENTER;
		l1.topMargin = 5;
		LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		l2.gravity = Gravity.CENTER;
		l2.rightMargin = 20;
		l2.leftMargin = 20;

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		// title
		titleView = new TextView(this);
		titleView.setText("联网");
		titleView.setTextSize(20);
		titleView.setLayoutParams(l1);

		// progress
		LinearLayout layout1 = new LinearLayout(this);
		ProgressBar pb = new ProgressBar(this);
		pb.setLayoutParams(l2);
		messageView = new TextView(this);
		messageView.setText(title_1);
		messageView.setLayoutParams(l2);
		messageView.setMinWidth(screenWidth / 2);
		messageView.setMaxWidth(screenWidth / 2);
		messageView.setMinHeight(100);
		messageView.setMaxHeight(100);
		messageView.setGravity(Gravity.CENTER);
		layout1.addView(pb);
		layout1.addView(messageView);
		layout1.setLayoutParams(l1);

		// button
		LinearLayout layout2 = new LinearLayout(this);
		retryButton = new Button(this);
		retryButton.setText("重试");
		retryButton.setLayoutParams(l2);
		retryButton.setMinWidth(80);

		backButton = new Button(this);
		backButton.setText("返回");
		backButton.setLayoutParams(l2);
		backButton.setMinWidth(80);

		layout2.addView(retryButton);
		layout2.addView(backButton);
		layout2.setLayoutParams(l2);

		layout.addView(titleView);
		layout.addView(layout1);
		layout.addView(layout2);
		return layout;
	}

	/**
	 * Does nothing once mynet is null, which exit1 sets, so messages arriving after the result is
	 * returned are dropped. For TAG, arg1 -1 shows net's fixed failure text with retry, 1 returns
	 * the bytes in obj, and 0 passes the int[] progress in obj to update.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (mynet != null) {
					switch (msg.what) {
					case 1:
						go();
						break;
					case TAG:
						if (msg.arg1 == -1) {
							exit(null, mynet.geterror(msg.arg2));
						} else if (msg.arg1 == 1) {
							exit1((byte[]) msg.obj, "", msg.arg2);
						} else if (msg.arg1 == 0) {
							update((int[]) msg.obj);
						}
					}
				}
			} catch (Exception e) {

			}
		}
	};
}
