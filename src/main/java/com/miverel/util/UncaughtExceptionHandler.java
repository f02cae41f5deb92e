package com.miverel.util;

import android.content.Context;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Shows an uncaught exception's stack trace on the crash screen, then ends the process. */
public class UncaughtExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {
	private final Context myContext;

	public UncaughtExceptionHandler(Context context) {
		myContext = context;
	}

	public void uncaughtException(Thread thread, Throwable exception) {
		final StringWriter stackTrace = new StringWriter();
		exception.printStackTrace(new PrintWriter(stackTrace));
		final Intent intent = new Intent(myContext, BugReportActivity.class);
		intent.putExtra(BugReportActivity.STACKTRACE, stackTrace.toString());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myContext.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
