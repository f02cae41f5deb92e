/*
 * Static helpers for server requests: they build a form-style POST body with device and user
 * fields, wrap it in an Intent for net_activity, and read and write a binary format of
 * length-prefixed strings. They also format and parse dates and join string arrays. gethead leaves
 * the two header ints it reads in the shared static fields LEN and TAG, where other code picks
 * them up.
 */
package com.miverel.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;
import com.miverel.sunshinereader.logo.data;
import com.miverel.user.Userinfor;
import com.miverel.user.system;
import com.miverel.util.net.net;
import com.miverel.util.net.net_activity;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ToolsTH {
	/**
	 * Joins first and then second, so {"a"} and {"b","c"} give {"a","b","c"}; when first is null,
	 * second itself is returned.
	 */
	public static String[] mergerArray(String[] first,String[] second){
		String[] sum=null;
		if (first!=null){
			sum= new String[first.length +second.length];
			try {
				System.arraycopy(first, 0, sum, 0, first.length);
				System.arraycopy(second, 0, sum, first.length, second.length);
			} catch (IndexOutOfBoundsException e) { }
		}else
			sum=second;
		return sum;
	}
	private static String USER="1390185";
	private static String VER="034000120";

	public static String UA="ie";
	public static String OS="android";
	public static String SCREEN="320*480";
	public static int PICTYPE=2;
	public static String OTHER=" ";

	public static int LEN=0;
	public static int TAG=0;

	/**
	 * post[0] is the tag value and leads a fixed block of version, user, network, channel, device
	 * and screen fields; after it, odd positions are keys and even positions their values. For
	 * ("7", "page", "2"), the body ends with the client version name and then "&page=2&". Values
	 * are appended without URL encoding, and the bytes use the platform default charset.
	 */
	public static byte[] getPostByte(String ...post){
		StringBuffer res=new StringBuffer();
		for(int i=0;i<post.length;i++){
			if (i==0){

                res.append("tag").append('=').append(post[i]).append('&')
                        .append("version").append('=').append(Userinfor.getversion()).append('&')
                        .append("user").append('=').append(Userinfor.getUSER()).append("&")//用户唯一标识
                        .append("APN").append("=").append(net.apn).append("&")//联网类型
                        .append("channel_type").append("=").append(Userinfor.getchannelType()).append("&")//渠道类别
                        .append("channel_id").append("=").append(Userinfor.getchannelId()).append("&")//渠道id
                        .append("appid").append("=").append(Userinfor.getAppId()).append("&")//appId
                        .append("model_name").append("=").append(Build.PRODUCT).append("&")//设备名称
                        .append("brand").append("=").append(Build.MANUFACTURER).append("&")//设备生产商
                        .append("model").append("=").append(Build.MODEL).append("&")//设备上市型号
                        .append("os").append("=").append("android").append("&")//运行操作系统
                        .append("os_version").append("=").append(Build.VERSION.SDK).append("&")//设备系统SDK版本
                        .append("screenW").append("=").append(data.getScreenw()).append("&")
                        .append("screenH").append("=").append(data.getScreenh()).append("&")
                        .append('&').append("picType").append('=').append("jpg").append('&')
                        .append("other").append('=').append("")
                        .append("&clientVersion=" + system.getVersionName(ZLAndroidApplication.Instance()))
                        .append('&');

			}else if (i%2==1)
				res.append(post[i]).append('=');
			else{
				res.append(post[i]);
				if (i<=post.length)
					res.append('&');
			}
		}

		return res.toString().getBytes();
	}

	/**
	 * Targets net_activity with the fixed server URL and the body as "postdata"; of the intent
	 * builders, only this overload sets FLAG_ACTIVITY_CLEAR_TOP.
	 */
	public static synchronized Intent getIntentToServer(Context context,
											   byte [] b) {
		Intent intent = new Intent();
		intent.setClass(context, net_activity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putString("url","http://server.example/mobile/serverx/android/5.5");
		bundle.putByteArray("postdata", b);
		intent.putExtras(bundle);

		return intent;
	}
	/**
	 * Adds a filepath extra and sets loadingbar to true.
	 */
	public static synchronized Intent getIntentToFile(Context context, byte[] b,String filepath) {
		Intent intent = new Intent();
		intent.setClass(context, net_activity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", "http://server.example/mobile/serverx/android/5.5");
		bundle.putByteArray("postdata", b);
		bundle.putString("filepath", filepath);
        bundle.putBoolean("loadingbar", true);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * The file request again, with title and message extras added.
	 */
	public static synchronized Intent getIntentToFile(Context context, byte[] b,String filepath,String title,String message) {
		Intent intent = new Intent();
		intent.setClass(context, net_activity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", "http://server.example/mobile/serverx/android/5.5");
		bundle.putByteArray("postdata", b);
		bundle.putString("filepath", filepath);
		bundle.putString("title",title);
		bundle.putString("message",message);
        bundle.putBoolean("loadingbar", true);
		intent.putExtras(bundle);
		return intent;
	}

	public static synchronized Intent getIntentToServer(Context context,byte [] b,String title,String message) {
		Intent intent = new Intent();
		intent.setClass(context, net_activity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url","http://server.example/mobile/serverx/android/5.5");
		bundle.putByteArray("postdata", b);
		bundle.putString("title",title);
		bundle.putString("message",message);
		intent.putExtras(bundle);
		return intent;
	}
	/**
	 * Each call builds its own SimpleDateFormat, so no formatter is shared between threads.
	 */
	public static String dateToString(String f,Date d){ //按指定格式格式化日期
		SimpleDateFormat df=new SimpleDateFormat( f );
		return df.format(d);
	}
	/**
	 * Returns null when the pattern is invalid or the text does not parse; the exception is
	 * swallowed.
	 */
	public static Date stringToDate(String f,String d)
	{
		Date r=null;
		try {
			SimpleDateFormat sdf=new SimpleDateFormat(f);
			r=sdf.parse(d);
		} catch (Exception e) {
		}
		return r;

	}
	public static String[] _data=null;
	public static String[] _id=null;
	public static String[] _read=null;
	public static String[] _newid=null;
	public static String[] _url=null;
	public static String[] _time=null;
	public static Date[] _time2=null;
	/**
	 * Reads two big-endian ints, length first and then tag; on any read failure both become 0.
	 * Because it is synchronized on ToolsTH, two header reads through this method never
	 * interleave.
	 */
	public synchronized static void gethead(DataInputStream dis){
		try {
			LEN=dis.readInt();
			TAG=dis.readInt();
		} catch (Exception e) {
			LEN=0;
			TAG=0;
		}

	}

	/**
	 * Reads to the end of the stream in 1 KB chunks, closes dis itself, and returns null if
	 * reading throws.
	 */
	public static byte[] getByte(DataInputStream dis) {
		byte[] data = null;
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		byte[] tmp = new byte[1024];
		int count;
		try {
			while((count = dis.read(tmp)) > 0) {
				baos.write(tmp, 0, count);
			}
			data = baos.toByteArray();
		} catch(Exception e) {

		}finally{
			try {
				dis.close();
				baos.close();
			} catch (Exception e) {
			}
		}
		return data;
	}
	/**
	 * Writes a 4-byte big-endian length followed by the UTF-8 bytes, with null written as a zero
	 * length; getString reads this layout back.
	 */
	public static void writeString(DataOutputStream dos, String data) throws Exception {
		if (data==null)
			data="";
		byte[] pid=null;
		pid=data.getBytes("UTF-8");

		dos.writeInt(pid.length);
		dos.write(pid,0,pid.length);
		pid=null;
	}
	/**
	 * Rejects a null stream or a length above 10240 bytes with IOException; readFully throws
	 * EOFException if the stream ends early.
	 */
	public static String getString(DataInputStream dis) throws IOException {
		if(dis == null) {
			throw new IOException();
		}
		int len = dis.readInt();

		if(len > 1024 * 10) {
			throw new IOException();
		}

		byte[] b = new byte[len];
		dis.readFully(b);
		return new String(b,"UTF-8");
	}

}
