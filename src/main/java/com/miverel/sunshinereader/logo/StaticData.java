/*
 * Gathers app-wide constants and persisted options, storage path helpers, memory readouts and the
 * copying of bundled book assets to files. Most helpers reach the running Reader activity through
 * Reader.Instance. The single instance is built when the class loads, and that already evaluates
 * its storage path. CopyToFile asks tools whether the asset is the bundled book. If it is,
 * CopyToFile decrypts it with the book password and falls back to a raw copy through the two
 * writefile overloads.
 */
package com.miverel.sunshinereader.logo;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.zlibrary.core.options.ZLBooleanOption;
import com.miverel.reader.zlibrary.core.options.ZLStringOption;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;
import com.miverel.singlebook.tools;
import com.miverel.util.DesEncrypter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StaticData {

	public static final String WU = "无";
	
	public static final ZLBooleanOption showInfo = new ZLBooleanOption("Options", "showInfo", false);
	
	public static final ZLStringOption bookcity_library_name = new ZLStringOption("bookcity_", "libraryname", "我的书架");
	
	public static final ZLBooleanOption isDownloadBookImage = new ZLBooleanOption("bookcity_", "isDownloadBookImage", true);
	
	public static final String IYDSEN = ".miverel";
		
	private static StaticData ourInstance = new StaticData();

	public static boolean isLogin = false;
	
	public static final ZLBooleanOption FooterShowMemoryOption = new ZLBooleanOption("Options", "FooterShowMemory" , false);
	
	/**
	 * Each step has its own try, so a failing package restart still lets the reader activity
	 * finish.
	 */
	public static void exitClient() {
		try {
			String packageName = ZLAndroidApplication.Instance().getPackageName();
			ActivityManager activityManager = (ActivityManager) ZLAndroidApplication.Instance()
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.restartPackage(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try
		{
			if (Reader.Instance != null)
			{
				Reader.Instance.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final static String URL = "http://z.reader.example/mobile/serverx/android/5.5";
	public static final String MESSAGE_URL = "http://android.fee.example/faces/feecfg";

	private StaticData() {
	}

	public static StaticData getInstance() {
		return ourInstance;
	}

	/**
	 * Evaluated when the class loads, so Reader.Instance must be set before StaticData is first
	 * touched, or getPathRoot throws.
	 */
	private final String PATH = getPathRoot() + ".books/";

	private static int oldmem = 0;

	public final ZLBooleanOption fullSreenOption = new ZLBooleanOption(
			"Options", "fullSreen", false);

	public static final String getPathRoot() {
		return Reader.Instance.getCacheDir().getPath() + "/ReadingJoy/";
	}

	public static final String getPathSDCardRoot() {
		// When checkSdCard passes only because /flash is writable, getExternalStorageDirectory
		// returns /flash, so the root becomes /flash/ReadingJoy/.
		return checkSdCard() ? getExternalStorageDirectory() + "/ReadingJoy/" : Reader.Instance.getCacheDir().getPath() + "/ReadingJoy/";
	}

	public static final File getExternalStorageDirectory() {
		File file;
		// With the card not mounted or under 1024 KB free (as in checkSdCard), /flash is used if it
		// is a writable directory, otherwise the filesystem root.
		StatFs fs = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? new StatFs(Environment.getExternalStorageDirectory().getPath()) : null;
		// The cast to long keeps the product from overflowing int. For example, 4096-byte blocks
		// with 200 available give 800 KB, which is below 1024, so the fallback is taken.
		if (fs == null || (long) fs.getBlockSize() * fs.getAvailableBlocks() / 1024 < 1024) {
			file = new File("/flash");
			if (file == null || ! file.isDirectory() || ! file.exists() || !file.canWrite()) {
				file = new File("/");
			}
		} else {
			file = Environment.getExternalStorageDirectory();
		}
		return file;
	}

	/**
	 * 返回使用内存
	 * @return 如 50k
	 */
	public static String getMemory() {
		if (Reader.Instance == null) {
			return "得不到";
		}
		ActivityManager activityManager = (ActivityManager) ZLAndroidApplication
				.Instance().getSystemService(
						Context.ACTIVITY_SERVICE);
		MemoryInfo info = new MemoryInfo();
		activityManager.getMemoryInfo(info);
		StringBuffer sb = new StringBuffer("");
		// The first call stores the current available memory in KB as the shared baseline, so it
		// reports 0k. Later calls subtract from that baseline: 200000 followed by 180000 gives
		// 20000k, and memory freed since the baseline gives a negative value.
		if (oldmem == 0) {
			oldmem = (int) (info.availMem / 1024);
		}
		sb.append((oldmem - (info.availMem / 1024))).append("k");
		return sb.toString();
	}

	/**
	 * 返回可用内存
	 * @return 如 50k
	 */
	public static String getAvailableMemory() {
		if (Reader.Instance == null) {
			return "得不到";
		}
		ActivityManager activityManager = (ActivityManager) ZLAndroidApplication
				.Instance().getSystemService(
						Context.ACTIVITY_SERVICE);
		MemoryInfo info = new MemoryInfo();
		activityManager.getMemoryInfo(info);
		StringBuffer sb = new StringBuffer("");
		sb.append((info.availMem / 1024)).append("k");
		return sb.toString();
	}

	/**
	 * True when storage is mounted with at least 1024 KB free, or otherwise when /flash is a
	 * writable directory.
	 */
	public static final boolean checkSdCard() {
		File file = Environment.getExternalStorageDirectory();
		long freeSize = 0;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StatFs fs = new StatFs(file.getPath());
			long blockSize = fs.getBlockSize();
			long blockCount = fs.getBlockCount();
			long availableCount = fs.getAvailableBlocks();
			freeSize = blockSize * availableCount / 1024;
		}
		if (! Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) || freeSize < 1024) {
			file = new File("/flash");
			if (file == null || ! file.isDirectory() || ! file.exists() || !file.canWrite()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the stream to its end and closes it before writing. Returns false for a
	 * null stream or a read error.
	 */
	private boolean writefile(String fullpath, InputStream in) 
	{
		boolean issuccess = false;
		if (in != null)
		{
			byte[] b;
			try
			{
				// available() only sizes the initial buffer; the loop copies 8192-byte chunks
				// until read returns -1.
				ByteArrayOutputStream out = new ByteArrayOutputStream(in.available());
				b = new byte[8192];
				for (int n; (n = in.read(b)) != -1;)
				{
					out.write(b, 0, n);
				}
				b = out.toByteArray();
			} catch (IOException e)
			{
				e.printStackTrace();
				return issuccess;
			} finally
			{
				try
				{
					in.close();
				} catch (IOException e)
				{
				}
			}

			issuccess = writefile(fullpath, b);
		}
		return issuccess;
	}

	private boolean writefile(String fullpath, byte[] body) {
		boolean issuccess = false;
		try {
			// The parent folder is the text before the last '/', so fullpath must contain one. A
			// path without it throws StringIndexOutOfBoundsException, which the IOException
			// handler here does not catch. An existing file is overwritten.
			File parent = new File(fullpath.substring(0,
					fullpath.lastIndexOf("/")));
			if (! parent.exists()) {
				parent.mkdirs();
			}
			FileOutputStream fileOut = new FileOutputStream(fullpath);
			try {
				fileOut.write(body);
				fileOut.flush();
			} finally {
				fileOut.close();
			}
			issuccess = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return issuccess;
	}

	/**
	 * 将资源中的书籍拷贝到目标路径，本地书籍先解密，解密失败则原样拷贝
	 * @param sourcepath 源路径
	 * @param path 目标路径
	 * @return 是否成功
	 */
	public boolean CopyToFile(String sourcepath, String path) 
	{
		boolean issuccess = false;
		try
		{
			// Both calls reuse the one tools instance. Because getPassword falls back to the book
			// id, decryption is tried for the bundled book whenever either value is non-null.
			if(sourcepath.equals(tools.getInstance(Reader.Instance).getPath()) && tools.getInstance(Reader.Instance).getPassword()!=null)
			{//拷贝本地书籍
				try {
					DesEncrypter desEncrypter = new DesEncrypter(tools.getInstance(Reader.Instance).getPassword());
					File parent = new File(path.substring(0,path.lastIndexOf("/")));
					if(!parent.exists())
					{
						parent.mkdirs();
					}
					desEncrypter.decrypt(ZLAndroidApplication
							.Instance().getAssets().open(sourcepath), new FileOutputStream(
							new File(path)));
					issuccess = true; 
				} catch (Exception e) {
					e.printStackTrace();
					issuccess = this.writefile(path, 
							ZLAndroidApplication
							.Instance().getAssets().open(sourcepath));
				} 
			}else
			{
				issuccess = this.writefile(path, 
						ZLAndroidApplication
						.Instance().getAssets().open(sourcepath));
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return issuccess;
	}

}
