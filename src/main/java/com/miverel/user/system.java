/*
 * Static helpers that read device facts from android.os.Build, TelephonyManager and
 * PackageManager. The SIM id comes from Userinfor's stored or generated id rather than from the
 * card. The app's version name is cached after the first successful lookup.
 */
package com.miverel.user;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class system {

	private static String ver = "";

	public static int getVersion_date() {
		// Parses the SDK level string into an int.
		return Integer.parseInt(android.os.Build.VERSION.SDK);
	}

	public static String getVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getMODEL() {
		return android.os.Build.MODEL;
	}

	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
		String imei = tm.getDeviceId();
		return imei;
	}

	public static String getTelnumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
		String tel = tm.getLine1Number();
		return tel;
	}

	public static String getSIMID(Context context) {
		String simid = Userinfor.getSIMID();
		return simid;
	}

	public static String getSSN(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
		return tm.getSimSerialNumber() != null ? tm.getSimSerialNumber() : "";
	}

	public static String getNO(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
		return tm.getNetworkOperator() != null ? tm.getNetworkOperator() : "";
	}

	public static String getVersionName(Context context) {
		// Cache hit returns at once; a failed lookup leaves ver empty, so the next call retries.
		if (ver != null && ver.length() != 0)
			return ver;
		PackageManager manager = context.getPackageManager();

		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			ver = info.versionName;
			return ver;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		return "";
	}

}
