/*
 * Holds per-book settings parsed once from the info.txt asset, plus a device query string, in one
 * lazily created shared instance. The constructor parses info.txt before getInstance builds the
 * query string, so the book id is already set when it is appended. Passwords live in the "info"
 * shared preferences, and chapter flags live in ZLIntegerOption values in the "tocpayinfo" group
 * keyed by chapter name, which isNeedPay reads back.
 */
package com.miverel.singlebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.miverel.reader.zlibrary.core.options.ZLIntegerOption;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;
import com.miverel.user.Userinfor;
import com.miverel.user.system;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class tools {
	Context context;
	static tools instance;
	String model;
	String os;
	String os_version;
	String version;
	String imei = "";
	String imsi = "";
	String phonenumber;
	String str;
	String bookid;
	String bookname;
	String author;
	String status;
	String smsstr;
	String tocname;
	String path;
	String key;
	public TocPayInfo[] tocpayinfo;
	
	/**
	 * Pairs a chapter name from the toc array with the persisted option holding that chapter's
	 * flag.
	 */
	public class TocPayInfo{
		String name;
		public ZLIntegerOption pay;
		public TocPayInfo(String str,ZLIntegerOption p)
		{
			this.name = str;
			this.pay = p;
		}
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	private tools(Context context){
		this.context = context;
		loadini();
	}
	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * their argument. Null device and subscriber ids become empty strings, while the line number
	 * can stay null.
	 */
	public static tools getInstance(Context context){
		if(instance != null){
			return instance;
		}
		instance = new tools(context);
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		instance.model = Build.MODEL;
		instance.os = "android";
		instance.os_version = Build.VERSION.SDK;
		instance.version = Userinfor.getversion();
		instance.imei = mTelephonyMgr.getDeviceId()==null?"":mTelephonyMgr.getDeviceId();
		instance.imsi = mTelephonyMgr.getSubscriberId()==null?"":mTelephonyMgr.getSubscriberId();
		instance.phonenumber =  mTelephonyMgr.getLine1Number();
		instance.str = "&model="+instance.model+"&os="+instance.os+"&os_version="+instance.os_version+
		"&version="+instance.version+"&imei="+instance.imei+"&imsi="+instance.imsi+
		"&appid=singlebook&channel_id=tengxun&channel_type=store&clientVersion=" +
				""+system.getVersionName(ZLAndroidApplication.Instance())+"&brand="+Build.MANUFACTURER+"" +
						"&model_name="+Build.PRODUCT+
						"&bookid="+instance.bookid;
		// Removes every space, so a model "AB C" ends up as "ABC" in the string.
		instance.str = instance.str.replace(" ", "");
		return instance;
	}
	public String getBookName(){
		return bookname;
	}
	public String getTocname() {
		return tocname;
	}
	public void setTocname(String tocname) {
		this.tocname = tocname;
	}
	public String getBookPath(){
		return path;
	}
	public String getPath(){
		return path;
	}
	public String getSms(){
		return smsstr;
	}
	/**
	 * Falls back to the book id from info.txt when no password has been stored.
	 */
	public String getPassword(){
		SharedPreferences regpref;
		regpref = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		String psid = null;
		psid = regpref.getString("password",null);
		if(psid == null)
		{
			psid = bookid;
		}
		return psid;
	}
	/**
	 * Null or empty input is ignored; otherwise an isfree flag is stored with the password, and
	 * commit writes synchronously.
	 */
	public void setPassword(String password){
		if(password == null || password.equals(""))
		{
			return;
		}
		
		SharedPreferences.Editor sharedata = context.getSharedPreferences("info", 0).edit();
		sharedata.putBoolean("isfree", true);
		sharedata.putString("password", password);
		sharedata.commit();
	}
	public String getSmsInfo()
	{
		return null;
	}
	/**
	 * Reads the whole asset into one buffer sized by available() and parses it as JSON; optString
	 * gives an empty string for absent keys. Any exception, such as a missing asset or a toc entry
	 * without tocname, is printed and ends loading, and fields already set keep their values.
	 */
	private void loadini()
	{
		AssetManager am = context.getAssets();
		try {
			InputStream is = null;
			is = am.open("info.txt");
			if(is!=null)
			{
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				is.close();
				String result = new String(buffer);
				JSONObject jsonobject = new JSONObject(result);
				bookid = jsonobject.optString("id");
				bookname = jsonobject.optString("name");
				tocname = jsonobject.optString("tocname");
				author = jsonobject.optString("author");
				status = jsonobject.optString("status");
				path = jsonobject.optString("path");
				JSONArray sms = jsonobject.optJSONArray("sms");
				if(sms!=null)
				{
					smsstr = sms.toString();
				}
				
				JSONArray toc = jsonobject.optJSONArray("toc");
				if(toc!=null)
				{
					tocpayinfo = new TocPayInfo[toc.length()];
					for(int i=0;i<toc.length();i++)
					{
						// A non-zero stored value is kept; only a zero option is seeded from the
						// entry's isfree, so isfree 1 stores 1 on first run.
						tocpayinfo[i] = new TocPayInfo(toc.getJSONObject(i).getString("tocname"),new ZLIntegerOption("tocpayinfo",toc.getJSONObject(i).getString("tocname"),0));
						if(tocpayinfo[i].pay.getValue()==0)
						{
							tocpayinfo[i].pay.setValue(toc.getJSONObject(i).getInt("isfree"));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	/**
	 * Reads the chapter's option again by name, so a name absent from the toc list gets the
	 * default 0 and returns false. Any value above 0 returns true.
	 */
	public boolean isNeedPay(String toc){
		boolean flag = false;
		if(toc==null||toc.length()<1||tocpayinfo==null)
		{
			return flag;
		}
		ZLIntegerOption isfree = new ZLIntegerOption("tocpayinfo",toc,0);
		if(isfree.getValue()>0)
		{
			flag = true;
		}
		return flag ;
	}
}
