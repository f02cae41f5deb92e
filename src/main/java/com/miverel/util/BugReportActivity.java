/*
 * Shows a crash report screen: the stack trace from the launching intent is appended below a fixed
 * message that includes the app's version name. The user can then send the report by email or
 * cancel. Both buttons end in closeApp, which finishes this screen and asks the system to kill the
 * package's background processes, so this screen is the app's last step.
 */
package com.miverel.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.sunshinereader.logo.StaticData;

public class BugReportActivity extends Activity {
	/**
	 * Intent extra key under which the launching code must put the stack trace text; without it
	 * only the header is shown and the mail body is null.
	 */
	static final String STACKTRACE = "reader.stacktrace";
	
	/**
	 * Returns an empty string when the package lookup throws, so the header and mail subject can
	 * still be built.
	 */
	private String getVersionName() {
		String versionName = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			
		}
		return versionName;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bug_report_view);
		
		final String stackTrace = getIntent().getStringExtra(STACKTRACE);
		
		TextView reportTextView = (TextView)findViewById(R.id.report_text);
		try {
			// Makes the text view scroll by itself, since a long stack trace would not fit on the
			// screen.
			reportTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		} catch (Exception e) {
		}
		reportTextView.setClickable(false);
		reportTextView.setLongClickable(false);
		
		final String versionName = getVersionName();
		
		reportTextView.append("i\u60a6\u8bfb " + versionName
				+ " \u53d1\u751f\u4e86\u9519\u8bef\uff01\u6211\u4eec\u5bf9\u6b64\u5f15\u8d77\u60a8\u7684\u4e0d\u4fbf\u8868\u793a\u6b49\u610f\u3002\u6211\u4eec\u5e0c\u671b\u60a8\u9009\u62e9\u6b64\u9519\u8bef\u62a5\u544a\u7ed9\u6211\u4eec\uff0c\u4ee5\u5e2e\u52a9\u6211\u4eec\u6539\u5584\u4ea7\u54c1\u7684\u8d28\u91cf\u3002\n\u8bf7\u91cd\u65b0\u8fdb\u5165\u7a0b\u5e8f\uff01\n\n\u9519\u8bef\u4fe1\u606f\uff1a\n");
		if (stackTrace != null) {
			reportTextView.append(stackTrace);
			System.out.println("stackTrace = " + stackTrace);
		}
		
		findViewById(R.id.send_report).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// ACTION_SEND with the message/rfc822 type asks the system for an app that can
					// send email; the finally block closes the app whether or not such an app was
					// found.
					final Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "crashreport@reader.example" });
					intent.putExtra(Intent.EXTRA_TEXT, stackTrace);
					intent.putExtra(Intent.EXTRA_SUBJECT, "i\u60a6\u8bfb " + versionName + " Exception Report");
					intent.setType("message/rfc822");
					BugReportActivity.this.startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					closeApp();
				}
			}
		});
		findViewById(R.id.cancel_report).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeApp();
			}
		});
	}
	
	private void closeApp(){
		try {
			StaticData.exitClient();
			this.finish();
			killIReader();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	public void killIReader()
	{
		ActivityManager manager=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
		manager.killBackgroundProcesses("com.velvinor.reader.readingjoy_43962");
	}
}
