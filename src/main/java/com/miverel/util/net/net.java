/*
 * Queues HTTP requests as task objects, each keyed by an integer tag, and runs at most three at
 * once. The open and post methods build a task with its tag, body or form maps, optional download
 * path and the instance mode. addtask then checks connectivity and the URL, picks a proxy from the
 * APN name, and either shows a confirmation dialog or calls start. Each task reports to the
 * private mhandler, which removes ended tasks, forwards a copy of the message with a register
 * bundle to the caller's handler, and then acts on a command object in the response body.
 */
package com.miverel.util.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;

import com.miverel.sunshinereader.logo.StaticData;
import com.miverel.user.Userinfor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class net {
	public static final String LT_IP = "http://10.0.0.172:80"; // 联通
	public static final String DX_IP = "http://10.0.0.200:80"; // 电信
	public static final String YD_IP = "http://10.0.0.172:80"; // 移动
	/**
	 * Written by every accepted addtask call; because it is static, it holds the network seen by
	 * the most recent request across all instances.
	 */
	public static String apn = "";// wifi时为"wlan"，否则为接入点名称

	public static int downloadbytes = 0; // 下载的字节
	public static int uploadbytes = 0; // 上传的字节

	Context context;
	/**
	 * Holds queued, running and ended-but-not-closed tasks; a task stays here until a close
	 * removes it, and start counts every entry with nonzero status as holding a slot.
	 */
	Vector tasks;
	Handler handler;
	/**
	 * Passed unchanged to each task through setmode; the two-argument constructor sets it to zero.
	 */
	private final int mode;
	static final int MaxTaskNum = 3;
	private static final String[] ERROR = { "联网错误", "没有可用的网络", "url为空", "文件不能写入或是没有权限", "注册失败",
			"取消联网" };

	public net(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.mode = 0;
		tasks = new Vector();
	}

	public net(Context context, Handler handler, int mode) {
		this.context = context;
		this.handler = handler;
		this.mode = mode; // 外部初始化模式
		tasks = new Vector();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Created lazily by showTips and reused, so repeated requests show the same dialog instance.
	 */
	AlertDialog dialog;

	/**
	 * Cancel fails every queued task with code 0 and then exits the client; OK stores
	 * showtips=false when the box is ticked, so later requests skip the dialog, and then calls
	 * start so the queued tasks begin.
	 */
	private AlertDialog getDialog() {
		Context c = context;
		final CheckBox checkbox = new CheckBox(c);
		checkbox.setText("下次不在提醒");
		checkbox.setChecked(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(c).setTitle("提示")
				.setMessage("允许网络连接？\n网络连接会产生数据流量费,该费用由运营商收取。")
				.setView(checkbox)
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						close_posterror();
						StaticData.exitClient();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (checkbox.isChecked()) {
							Userinfor.config.setValue("LookNFeel", "showtips",
									"false");
						}
						start();
					}
				});
		AlertDialog dialog = builder.create();

		return dialog;
	}

	public void showTips() {
		if (dialog == null) {
			dialog = getDialog();
		}
		dialog.show();

	}

	public void open(String url, int tag) {
		open(url, tag, null);
	}

	public void open(String url, int tag, String path) {
		task t = new task(mhandler, url);
		t.setTag(tag);
		if (path != null) {
			t.setdownloadfile(path);
		}
		t.setmode(mode);
		addtask(t);
	}

	public void open(String url, byte[] bs, int tag) {
		open(url, bs, tag, null);
	}

	/**
	 * The body is the given bytes rewritten by strtojson; a null array yields an empty body rather
	 * than no body.
	 */
	public void open(String url, byte[] bs, int tag, String path) {
		task t = new task(mhandler, url);
		t.setTag(tag);
		t.setPostData(strtojson(bs == null ? null : new String(bs)).getBytes());
		if (path != null) {
			t.setdownloadfile(path);
		}
		t.setmode(mode);
		addtask(t);

	}

	/*
	 * 将post字符串转化为json数组形式
	 */
	private String strtojson(String str) {
		// Example: "a=1&b=[2]" + "\t\t\t\n" + "c=x" becomes data={"a":"1","b":[2]} followed by
		// &data1={"c":"x"}, each JSON text indented by one space.
		String s = "";
		if (str != null) {
			String[] datas = str.split("\t\t\t\n");
			try {

				int num = 0;
				for (String tt : datas) {
					JSONObject json = new JSONObject();
					String[] mp = tt.split("&");
					try {
						for (String element : mp) {
							String[] ss = element.split("=", 2);
							// Pieces without '=' are dropped; the split limit of 2 keeps any
							// further '=' inside the value.
							if (ss != null && ss.length == 2) {
								try {
									JSONArray ja = new JSONArray(ss[1]);
									json.put(ss[0], ja);
								} catch (Exception e) {
									// A value that parses as an object contributes only its member
									// named like the key; if that member is absent, get throws and
									// the raw string is stored instead.
									try {
										JSONObject object = new JSONObject(
												ss[1]);
										json.put(ss[0],
												object.get(ss[0]));
									} catch (JSONException e1) {
										json.put(ss[0], ss[1]);
									}
								}

							}
						}
						if (num == 0)// 如果是第一块数据不加数字
							s += "data=" + json.toString(1);
						else
							// 后续数据块，数字按顺序递增
							s += "&data" + num + "="
									+ json.toString(1);
					} catch (JSONException e) {

					}
					// num advances even when a block throws JSONException and is left out, so
					// later blocks keep suffixes based on their position.
					num++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return s;

	}

	/**
	 * Parses "k=v&k2=v2" strings into maps for form fields and files; a null string gives a null
	 * map, and a repeated key overwrites the earlier value.
	 */
	public void post(String url, String params, String files, int tag,
			String path) {
		Map<String, String> mparams = null;
		Map<String, String> mfiles = null;
		if (params != null) {
			mparams = new HashMap();
			String[] mp = params.split("&");
			if (mp != null) {
				for (String element : mp) {
					String[] ss = element.split("=", 2);
					if (ss != null && ss.length == 2) {
						mparams.put(ss[0], ss[1]);
					}
				}
			}
		}
		if (files != null) {
			mfiles = new HashMap();
			String[] mp = files.split("&");
			if (mp != null) {
				for (String element : mp) {
					String[] ss = element.split("=", 2);
					if (ss != null && ss.length == 2) {
						mfiles.put(ss[0], ss[1]);
					}
				}
			}
		}
		post(url, mparams, mfiles, tag, path);
	}

	public void post(String url, String params, String files, int tag) {
		post(url, params, files, tag, null);
	}

	private void post(String url, Map<String, String> params,
			Map<String, String> files, int tag, String path) {
		task t = new task(mhandler, url);
		t.setTag(tag);
		t.setParams(params);
		t.setFiles(files);
		if (path != null) {
			t.setdownloadfile(path);
		}
		t.setmode(mode);
		addtask(t);
	}

	/**
	 * Returns the status of the first task with this tag, or -1 when none is queued.
	 */
	public int getStatus(int tag) {
		for (int i = 0; i < tasks.size(); i++) {
			if (((task) tasks.elementAt(i)).tag == tag) {
				return ((task) tasks.elementAt(i)).getstatus();
			}
		}
		return -1;
	}

	public boolean exists(int tag) {
		for (int i = 0; i < tasks.size(); i++) {
			if (((task) tasks.elementAt(i)).tag == tag) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts tasks with nonzero status as using a slot, then starts waiting tasks (status 0) in
	 * queue order until three are counted. Example: with statuses [1,0,0,0], one slot is used, so
	 * the second and third start and the fourth waits for a close.
	 */
	public synchronized void start() {
		int runtasknum = 0;
		for (int i = 0; i < tasks.size(); i++) {
			task t = (task) tasks.elementAt(i);
			if (t.status != 0) {
				runtasknum++;
			}
		}
		for (int i = 0; i < tasks.size() && runtasknum < MaxTaskNum; i++) {
			task t = (task) tasks.elementAt(i);
			if (t.status == 0) {
				t.start();
				runtasknum++;
			}
		}
	}

	/**
	 * Reports cancellation to the caller with code 4 for a waiting task or 5 for a running one. It
	 * then closes and removes only the first match and calls start so a waiting task can take the
	 * freed slot.
	 */
	public void close(int tag) {
		int i = 0;
		for (i = 0; i < tasks.size(); i++) {
			if (((task) tasks.elementAt(i)).tag == tag) {
				if (((task) tasks.elementAt(i)).getstatus() == 0) {
					posterror(((task) tasks.elementAt(i)).tag, 4);
				} else if (((task) tasks.elementAt(i)).getstatus() == 1) {
					posterror(((task) tasks.elementAt(i)).tag, 5);
				}
				((task) tasks.elementAt(i)).close();
				tasks.remove(i);
				start();
				return;
			}
		}
		start();
	}

	private void close_posterror() {
		for (int i = 0; i < tasks.size(); i++) {
			((task) tasks.elementAt(i)).close();
			posterror(((task) tasks.elementAt(i)).tag, 0);
		}
		tasks.removeAllElements();
	}

	/**
	 * Closes and drops every task without sending anything to the caller's handler.
	 */
	public void close() {
		for (int i = 0; i < tasks.size(); i++) {
			((task) tasks.elementAt(i)).close();
		}
		tasks.removeAllElements();
	}

	public void getjindu(int tag) {
	}

	public void getdownloadsize(int tag) {
	}

	/**
	 * A missing network gives code 1 and a null or empty URL gives code 2; such tasks are never
	 * queued. Otherwise the task is queued before showtips is read, so start finds it whether it
	 * runs now or from the dialog's OK.
	 */
	private void addtask(task t) {
		if (!isAvailable()) {
			posterror(t.tag, 1);
		} else if (t.url == null || t.url.equals("")) {
			posterror(t.tag, 2);
		} else {
			String nettype = getType();
			if (isWifi()) {
				apn = "wlan";
			} else {
				apn = nettype;
			}
			// The proxy is picked from the APN name; names containing "wap" that match none of
			// these branches get no proxy.
			if (nettype != null && nettype.indexOf("wap") > -1) {
				if (nettype.equals("cmwap")) {
					t.setproxyip(YD_IP);
				} else if (nettype.equals("uniwap") || nettype.equals("3gwap")) {
					t.setproxyip(LT_IP);
				} else if (nettype.equals("ctwap")) {
					// 电信wap不设代理
				}

			}
			tasks.add(t);
			// showtips defaults to "false" when unset, so the dialog appears only while the stored
			// value is "true".
			boolean b = Userinfor.config.getValue("LookNFeel", "showtips",
					"false").equals("true");
			if (b) {
				showTips();
			} else {
				// 启动下载
				start();
			}
		}
	}

	/**
	 * Error messages carry the tag in what, -1 in arg1 and the code in arg2; nothing is sent when
	 * no handler is set.
	 */
	private void posterror(int tag, int error) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = tag;
			msg.arg1 = -1;
			msg.arg2 = error;
			handler.sendMessage(msg);
		}
	}

	public String geterror() {
		return null;
	}

	public String geterror(int id) {
		return "对不起，网络连接失败";
	}

	/**
	 * Messages for tags that are no longer queued are ignored. For arg1 -1 or 1 the task is closed
	 * and removed before forwarding, which frees its slot; other values are forwarded and the task
	 * is kept. The register entry holds arg2 only when arg1 is 1, otherwise 0.
	 */
	private final Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (handler != null && exists(msg.what)) {
					if (msg.arg1 == -1 || msg.arg1 == 1) {
						close(msg.what);
					}
					Bundle bundle = new Bundle();
					if (msg.arg1 == 1) {
						bundle.putInt("register", msg.arg2);
					} else {
						bundle.putInt("register", 0);
					}
					Message msg1 = new Message();
					msg1.what = msg.what;
					msg1.arg1 = msg.arg1;
					msg1.arg2 = msg.arg2;
					msg1.obj = msg.obj;
					msg1.setData(bundle);

					handler.sendMessage(msg1);
					// 解析返回数据中的命令
					String s1 = new String((byte[]) msg1.obj);
					try {
						if (StaticData.showInfo.getValue()) {
							System.out.println("Temp.log.task.onPostExecute="
									+ new JSONObject(s1).toString(1));
						}
					} catch (JSONException e) {
						if (StaticData.showInfo.getValue()) {
							System.out.println("Temp.log.task.onPostExecute="
									+ s1);
						}
					}
					// Expects a body like {"messType":{"cmd":{"key":...,"value":...}}}; key
					// selects the action, and value is used only as the URL for gotourl and
					// downloadfile.
					JSONObject json2 = new JSONObject(s1).getJSONObject(
							"messType").getJSONObject("cmd");
					String value = json2.getString("value");
					String key = json2.getString("key");
					// 计费状态命令，直接设置
					if (key.equals("inPeriod")) {
						Userinfor.setisSetCharge(key);
					} else if (key.equals("default")) {
						Userinfor.setisSetCharge(key);
					} else if (key.equals("monthUser")) {
						Userinfor.setisSetCharge(key);
					} else if (key.equals("appNoEnter")) {
						// 强制退出系统
						StaticData.exitClient();
					} else if (key.equals("accoutFreeze")) {
						StaticData.exitClient();
					} else if (key.equals("accountBomb")) {
						StaticData.exitClient();
					} else if (key.equals("appReset")) {
						// 取消用户名
						Userinfor.setUSER("");

					} else if (key.equals("gotourl")) {
						// 打开网址url
						try {
							// The follow-up request uses a new net whose handler is this mhandler,
							// so its results come back here rather than to the caller's handler.
							new net(context, mhandler).open(value, 886);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (key.equals("downloadfile")) {
						// 直接下载文件
						try {
							net snet = new net(context, mhandler);
							String root = StaticData.getPathSDCardRoot();
							File rootfolder = new File(root);
							if (!rootfolder.exists()) {
								rootfolder.mkdirs();
							}
							// The file name is the root string followed directly by the current
							// time in milliseconds, so each download gets a distinct name.
							snet.open(value, 887, root
									+ System.currentTimeMillis());

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * True only when an active network exists and reports itself available.
	 */
	private boolean isAvailable() {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return conn.getActiveNetworkInfo() != null
				&& conn.getActiveNetworkInfo().isAvailable();
	}

	private boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		return (cm != null || info.isAvailable())
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Returns the active network's extra info (the APN name on mobile), or an empty string when no
	 * usable network is active; extra info itself may be null, which addtask checks.
	 */
	private String getType() {
		String rtn = "";
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (cm == null || info == null || !info.isAvailable()) {
			return rtn;
		}
		return info.getExtraInfo();
	}

}
