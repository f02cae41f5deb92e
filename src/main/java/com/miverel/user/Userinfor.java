/*
 * Keeps the reader's per-account settings as strings in the shared ZLConfig store. Almost every
 * value lives in the group "User" plus the current SIM id, so each getter and setter first calls
 * getSIMID. getSIMID reads group "User", key "SIMID", and when that is empty it persists a
 * generated "nosim_" id instead. Getters always reload from config and copy the result into a
 * private static field, so those fields are only a mirror of the last read or write. A separate
 * ordered list of SIM ids is kept comma-joined under "System"/"UseSIMIDS". String flags are turned
 * into booleans with differing defaults per flag.
 */
package com.miverel.user;

import android.telephony.TelephonyManager;

import com.miverel.reader.zlibrary.core.config.ZLConfig;
import com.miverel.reader.zlibrary.core.options.ZLBooleanOption;
import com.miverel.reader.zlibrary.core.options.ZLStringOption;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;
import com.miverel.sunshinereader.logo.StaticData;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.UUID;

public class Userinfor {

	public static String fasongshouji = "123";
	public static String jihuomessage = null;
	public static String bindmessage = null;
	public static String jihuotishi = "账号激活已提交,稍候即可使用网络书架\n激活成功后,您将收到带有书城密码的短信通知";
	public static String baoyue = "账号激活已提交,稍候即可使用网络书架\n激活成功后,您将收到带有书城密码的短信通知";
	public static String baoyuetishi = "短信包月步骤：\n1.移动用户发送短信QH，联通和电信用户发送短信30到10660000\n2.回复确认短信（确认短信内容中移动用户订购业务名称为“奇幻乐园”，联通、电信用户为“简单生活”）\n订购由示例科技提供的奇幻乐园或简单生活短信包月业务成为本书城包月用户。订购成功后提醒短信以及每月消费清单显示业务名称为奇幻乐园或简单生活，移动用户收费6元，联通、电信用户收费8元，发送1条短信（移动用户信息费6元/月，联通、电信用户信息费8元/月，不含通信费）由运营商代收。客服电话40000000";
	public static String duanxintishi = "\n系统将发送一条短信激活账户，此短信不收取信息费（不含通信费）";
	/**
	 * Shared config handle used by every accessor; getSIMID re-fetches the instance if this has
	 * been set to null.
	 */
	public static ZLConfig config = ZLConfig.Instance();
	/**
	 * The initial values below are overwritten by the config value before any getter returns them,
	 * so they never reach a caller through a getter.
	 */
	static private String isSetPwd = "false";
	static private String cookie = "";
	static private String vipmsg = "";
	static private String IMEI = "123";
	static private String KEYT = "123123";
	static private String SIMID = "123123";
	static private String password = "123123";
	static private String USER = "123123";
	static private String version = "037000120";
	static private boolean is_olduser = false;
	static private String SLEEPTIME = "7200000";
	private static String Phonenumber = "";
	private static String zhuce = "";
	private static String Telnumber = "";
	private static String isActivation = "false";
	static private String isEmailBind = "false";
	static private String isFrist = "false";
	static private String isSetCharge = "inPeriod"; // default

	static String FSIMID = "";

	/**
	 * Insertion-ordered set of SIM ids, filled lazily by init; addData removes then re-adds an id
	 * so the most recent one is always last.
	 */
	static private HashSet list = new LinkedHashSet();
	/**
	 * Nickname stored in group "Option" under its own key, independent of the SIM id.
	 */
	public final static ZLStringOption option_nickName = new ZLStringOption("Option", "option_nickName", "");

	static String isBlogremind = "";
	static String isBookremind = "";
	static String isAllremind = "";
	static String xiaoxiremind = "";

	public static void setAutoPay(boolean b) {
		// The group name embeds the current USER, so auto-pay is kept per user id; with no user
		// stored the group is just "pay_".
		ZLBooleanOption zl_autopay = new ZLBooleanOption("pay_" + Userinfor.getUSER(), "autoPay", false);
		zl_autopay.setValue(b);
	}

	public static boolean getAutoPay() {
		ZLBooleanOption zl_autopay = new ZLBooleanOption("pay_" + Userinfor.getUSER(), "autoPay", false);
		return zl_autopay.getValue();
	}

	public static void setjihuotishi(String jihuotishi) {
		// Null is stored as empty text, and since the getter treats empty as unset, passing null
		// brings back the built-in prompt.
		if (jihuotishi == null)
			jihuotishi = "";
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "jihuomessage", jihuotishi);
		jihuomessage = jihuotishi;
	}

	public static String getjihuotishi() {
		// When nothing is stored, the default prompt is built on each call with the current USER
		// id spliced into it.
		jihuomessage = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "jihuomessage", "");
		if (jihuomessage.equals("")) {
			jihuomessage = "立即激活，即可获得：\n1.500点书城点数奖励 \n2.及时的图书更新提醒\n3.图书点评，随时与书友互动\n4.轻松管理订阅记录\n5.提高账号安全程度，便于找回账户余额和密码\n\n系统将发送一条短信激活账户，此短信不收取信息费（不含通信费）\n"
					+ "您还可以编辑短信：iyd+空格+jh+空格+\n" + Userinfor.getUSER() + "，发送到：12114，完成激活。";
		}
		return jihuomessage;
	}

	public static void setbindmessage(String bindmessage) {
		if (bindmessage == null)
			bindmessage = "";
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "bindmessage", bindmessage);
		Userinfor.bindmessage = bindmessage;
	}

	public static String getbindmessage() {
		Userinfor.bindmessage = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "bindmessage", "");
		if (Userinfor.bindmessage.equals("")) {
			Userinfor.bindmessage = "手动绑定方式：\n您可以编辑短信：iyd+空格+jh+空格+用户id,发送到12114，完成绑定。";
		}
		return Userinfor.bindmessage;
	}

	public static void setbaoyuetishi(String baoyuetishi) {
		if (baoyuetishi == null)
			baoyuetishi = "";
		// Writing or reading this replaces the public field's initial text; the getter's default
		// is empty, so after one read the field holds whatever config has.
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "baoyuetishi", baoyuetishi);
		Userinfor.baoyuetishi = baoyuetishi;
	}

	public static String getbaoyuetishi() {
		Userinfor.baoyuetishi = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "baoyuetishi", "");
		return Userinfor.baoyuetishi;
	}

	public static void setzhuce(String zhuce) {
		if (zhuce == null)
			zhuce = "";
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "zhuce", zhuce);
		Userinfor.zhuce = zhuce;
	}

	public static String getzhuce() {
		Userinfor.zhuce = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "zhuce", "");
		return Userinfor.zhuce;
	}

	public static void setvipmessage(String vipmessage) {
		if (vipmessage == null)
			vipmessage = "";
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "vipMessage", vipmessage);
		vipmsg = vipmessage;
	}

	public static String getvipmessage() {
		vipmsg = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "vipMessage", "");
		if (vipmsg.equals("")) {
			vipmsg = "升级为vip用户，即可拥有：\n1.每月月初赠送1200点书城点数。\n2.充值享受8折优惠。\n3.用户等级升级速度加倍。\n4.升级网络书架储存空间，获得超大容量。\n5.独有尊贵身份标识。\n6.参与多种精彩活动，赢取丰富点数 及实物大奖!";
		}
		return vipmsg;
	}

	public static void setTelnumber(String Telnumber) {
		if (Telnumber == null)
			Telnumber = "";
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "Telnumber", Telnumber);
		Userinfor.Telnumber = Telnumber;

	}

	public static String getTelnumber() {
		Userinfor.Telnumber = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "Telnumber", "");
		return Userinfor.Telnumber;
	}

	public static void setisActivation(String isActivation) {
		if (isActivation == null)
			isActivation = "";
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "isActivation", isActivation);
		Userinfor.isActivation = isActivation;

	}

	/**
	 * Only the exact string "true" yields true; empty, "false" and any other value yield false.
	 */
	public static boolean getisSetActivation() {
		Userinfor.isActivation = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "isActivation", "");
		if (Userinfor.isActivation.equals("false")) {
			return false;
		}
		if (Userinfor.isActivation.equals("true")) {
			return true;
		}
		return false;
	}

	public static void setisEmailBind(String isEmailBind) {
		if (isEmailBind == null)
			isEmailBind = "";
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "isEmailBind", isEmailBind);
		Userinfor.isEmailBind = isEmailBind;
	}

	public static boolean getisEmailBind() {
		Userinfor.isEmailBind = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "isEmailBind", "");
		// Empty or "false" means not bound; every other stored value counts as bound.
		if (Userinfor.isEmailBind.equals("") || Userinfor.isEmailBind.equals("false"))
			return false;
		else
			return true;
	}

	public static void setisMonthly(String isMonthly) {
		if (isMonthly == null)
			isMonthly = "";
		// Unlike the other flags, this value is not mirrored into a static field.
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "isMonthly", isMonthly);
	}

	/**
	 * Accepts both "true"/"false" and "1"/"0"; anything else, including unset, is false.
	 */
	public static boolean getisSetMonthly() {
		String isMonthly = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "isMonthly", "");
		if (isMonthly.equals("false")) {
			return false;
		}
		if (isMonthly.equals("true")) {
			return true;
		}

		if (isMonthly.equals("0")) {
			return false;
		}
		if (isMonthly.equals("1")) {
			return true;
		}
		return false;
	}

	public static void setisFrist(String isFrist) {
		if (isFrist == null)
			isFrist = "";
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "isFrist", isFrist);
		Userinfor.isFrist = isFrist;

	}

	public static boolean getisSetFrist() {
		Userinfor.isFrist = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "isFrist", "");
		if (Userinfor.isFrist.equals("false")) {
			return false;
		}
		if (Userinfor.isFrist.equals("true")) {
			return true;
		}
		return false;
	}

	public static String getversion() {
		// The stored version is only copied into the field; the value returned is always the fixed
		// string below, whatever setversion stored.
		Userinfor.version = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "version", "");
		return "253000129";

	}

	public static String getchannelType() {
		return "store";
	}

	public static String getchannelId() {
		// Because getchannelType always returns "store", the first branch is always taken and the
		// Build.MODEL branch is not reached.
		if (getchannelType().equals("store") || getchannelType().equals("odm")) {
			return "tengxun";
		} else {
			return android.os.Build.MODEL == null ? "" : android.os.Build.MODEL.equals("") ? "" : android.os.Build.MODEL;
		}
	}

	public static String getAppId() {
		return "singlebook";
	}

	public static String getYinId() {
		return "1241";
	}

	public static void setisSetCharge(String state) {
		// Logs the new state to stdout only when StaticData.showInfo is on.
		if (StaticData.showInfo.getValue()) {
			System.out.println("state = " + state);
		}
		if (state == null) {
			state = "";
		}
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "isSetCharge", state);
		Userinfor.isSetCharge = state;
	}

	public static boolean getisSetCharge() {
		// Only "inPeriod" gives false; "default", unset (empty) and any other value give true.
		Userinfor.isSetCharge = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "isSetCharge", "");
		if (Userinfor.isSetCharge.equals("inPeriod")) {
			return false;
		}
		if (Userinfor.isSetCharge.equals("default")) {
			return true;
		}
		return true;
	}

	public static void setyitiannei() {
		// Stores timestamp 0, which falls on day 0 and so will not match any current time in
		// isyitiannei.
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "yitiannei", "0");
	}

	public static void setisyitiannei(long aa) {
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "yitiannei", String.valueOf(aa));

	}

	// 判断给定时间与记录的时间是否在同一天内
	public static boolean isyitiannei(long aa) {
		// Compares whole-day numbers from integer division by 86,400,000 ms, so days split at UTC
		// midnight. For example, 90,000,000 and 100,000,000 both become 1 and return true. With
		// nothing stored, the given time is recorded and false is returned. On a different day it
		// returns false without updating the stored time. If the stored text does not parse, the
		// exception is thrown before aa is divided, so the raw timestamp is stored.
		String s = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "yitiannei", "");
		if (s == null || s.equals("")) {
			Userinfor.config.setValue("User" + Userinfor.getSIMID(), "yitiannei", String.valueOf(aa));
		} else {
			try {
				long bb = Long.parseLong(s);
				aa = aa / (1000 * 60 * 60 * 24);
				bb = bb / (1000 * 60 * 60 * 24);
				if (aa == bb)
					return true;
			} catch (Exception e) {
				Userinfor.config.setValue("User" + Userinfor.getSIMID(), "yitiannei", String.valueOf(aa));
			}
		}
		return false;
	}

	public static void setPhonenumber(String Phonenumber) {
		if (Phonenumber == null)
			Phonenumber = "";
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "Phonenumber", Phonenumber);
		Userinfor.Phonenumber = Phonenumber;
	}

	public static String getPhonenumber() {
		Userinfor.Phonenumber = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "Phonenumber", "");
		return Userinfor.Phonenumber;
	}

	public static void setisSetPwd(String isSetPwd) {
		if (isSetPwd == null)
			isSetPwd = "";
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "isSetPwd", isSetPwd);
		Userinfor.isSetPwd = isSetPwd;

	}

	public static boolean getisSetPwd() {
		Userinfor.isSetPwd = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "isSetPwd", "");
		if (Userinfor.isSetPwd.equals("true")) {
			return true;
		} else {
			return false;
		}
	}

	public static void setCookie(String cookie) {
		if (cookie == null)
			cookie = "";
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "cookie", cookie);
		Userinfor.cookie = cookie;
	}

	public static String getCookie() {
		Userinfor.cookie = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "cookie", "");
		return Userinfor.cookie;
	}

	public static void setKEYT(String KEYT) {
		if (KEYT == null)
			KEYT = "";
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "KEYT", KEYT);
		Userinfor.KEYT = KEYT;
	}

	public static String getKEYT() {
		Userinfor.KEYT = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "KEYT", "");
		return Userinfor.KEYT;
	}

	public static void setIMEI(String IMEI) {
		if (IMEI == null)
			IMEI = "";
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "IMEI", IMEI);
		Userinfor.IMEI = IMEI;
	}

	public static String getIMEI() {
		Userinfor.IMEI = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "IMEI", "");
		return Userinfor.IMEI;
	}

	public static void setSLEEPTIME(String TIME) {
		// Null selects the default value, which getSLEEPTIME relies on when nothing is stored.
		if (TIME == null)
			TIME = "7200000";
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "SLEEPTIME", TIME);
		Userinfor.SLEEPTIME = TIME;
	}

	public static long getSLEEPTIME() {
		// An empty value is replaced by the default through setSLEEPTIME, which also updates the
		// field parsed below; a non-numeric stored value makes parseLong throw.
		Userinfor.SLEEPTIME = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "SLEEPTIME", "");
		if (Userinfor.SLEEPTIME == null || Userinfor.SLEEPTIME.equals(""))
			Userinfor.setSLEEPTIME(null);
		return Long.parseLong(Userinfor.SLEEPTIME);
	}

	// uuid
	public static String getUUID() {
		// Uses the telephony service of the application instance; a null device id becomes the
		// text "null" through the string concatenation.
		final TelephonyManager tm = (TelephonyManager) ZLAndroidApplication.Instance().getSystemService("phone");
		final String tmDevice = "" + tm.getDeviceId();
		// The high half is the current time and the low half is the id hash shifted left 32 bits
		// (its low 32 bits are zero). The result therefore differs on every call, which is why
		// getFSIMID persists the first one.
		UUID deviceUuid = new UUID(System.currentTimeMillis(), ((long) tmDevice.hashCode() << 32));
		return deviceUuid.toString();
	}

	// SIMID
	/**
	 * 无SIM卡时使用的备用SIM标识，首次调用时生成
	 */
	static private String getFSIMID() {
		// Kept in the plain "User" group, not "User"+SIMID, because it is needed to decide the SIM
		// id itself.
		FSIMID = Userinfor.config.getValue("User", "FSIMID", "");
		if (FSIMID.equals("")) {
			setFSIMID("nosim_" + getUUID());
		}
		return FSIMID;
	}

	static private void setFSIMID(String fSIMID) {
		FSIMID = fSIMID;
		Userinfor.config.setValue("User", "FSIMID", FSIMID);
	}

	public static void setSIMID(String SIMID) {
		// Null or empty falls back to the persisted "nosim_" id, so the stored SIMID is never
		// empty after this call.
		if (SIMID == null || SIMID.equals(""))
			SIMID = getFSIMID();
		Userinfor.config.setValue("User", "SIMID", SIMID);
		Userinfor.SIMID = SIMID;
	}

	final static void init() {
		// Splits the stored comma list into the set; when nothing is stored the set stays empty.
		String rs = config.getValue("System", "UseSIMIDS", "");

		if (!rs.equals("")) {
			String[] rss = rs.split(",");
			for (int i = 0; i < rss.length; i++) {
				list.add(rss[i]);
			}
		} else
			return;
	}

	public final static void addData(String sim) {
		if (sim != null && !sim.equals("")) {
			// Loads the stored ids before changing the set, so saveData does not overwrite the
			// stored list with only the new id.
			if (list.isEmpty())
				init();
			list.remove(sim);
			list.add(sim);
			saveData();
		}
	}

	public final static String getOldUserID() {
		if (list.isEmpty())
			init();
		if (!list.isEmpty()) {
			Object[] rs = list.toArray();
			// The loop returns on its first pass, i.e. the last element, which is the id most
			// recently passed to addData; null when none are stored.
			for (int i = rs.length - 1; i >= 0; i--) {
				return (String) rs[i];
			}
		}
		return null;
	}

	final static void saveData() {
		// When the set is still empty after init nothing is written, so the stored list is never
		// cleared here.
		if (list.isEmpty())
			init();
		if (!list.isEmpty()) {
			Object[] rs = list.toArray();
			StringBuffer buff = new StringBuffer();
			// Joins with commas and no trailing separator, e.g. ids a and b become "a,b", which
			// init splits back apart.
			for (int i = 0; i < rs.length; i++) {
				buff.append((String) rs[i] + (i == rs.length - 1 ? "" : ","));
			}
			config.setValue("System", "UseSIMIDS", buff.toString());
		}
	}

	public static String getSIMID() {
		if (Userinfor.config == null) {
			Userinfor.config = ZLConfig.Instance();
		}
		// Group "User" key "SIMID" is global, unlike the per-SIM groups; when it is empty,
		// setSIMID(null) generates and stores the fallback id and updates SIMID before the return.
		SIMID = Userinfor.config.getValue("User", "SIMID", "");
		if (SIMID == null || SIMID.equals(""))
			setSIMID(null);
		return SIMID;
	}

	public static void setPassword(String password) {
		if (password == null) {
			password = "";
		}
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "password", password);
		Userinfor.password = password;
	}

	public static String getPassword() {
		Userinfor.password = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "password", "");
		return Userinfor.password;
	}

	public static void setUSER(String USER) {
		if (USER == null) {
			USER = "";
		}
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "USER", USER);
		Userinfor.USER = USER;
	}

	public static String getUSER() {
		Userinfor.USER = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "USER", "");
		return Userinfor.USER;
	}

	public static void setversion(String version) {
		if (version == null) {
			version = "";
		}
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "version", version);
		Userinfor.version = version;
	}

	public static void setis_olduser(boolean is_olduser) {
		// Stored as text "true"/"false" so getis_olduser can compare strings.
		if (is_olduser) {
			Userinfor.config.setValue("User" + Userinfor.getSIMID(), "is_olduser", "true");
		} else {
			Userinfor.config.setValue("User" + Userinfor.getSIMID(), "is_olduser", "false");
		}
		Userinfor.is_olduser = is_olduser;
	}

	public static boolean getis_olduser() {
		String s = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "is_olduser", "");
		// Any value other than "true", including unset, reads as false.
		s = s == null ? "false" : s;
		if (s.equals("true"))
			Userinfor.is_olduser = true;
		else
			Userinfor.is_olduser = false;
		return Userinfor.is_olduser;
	}

	public static void setrememberpassword(String rememberpassword) {
		// Kept under the key "rememberpasswordold", and null is passed through to config
		// unchanged.
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "rememberpasswordold", rememberpassword);
	}

	public static String getrememberpassword() {
		return Userinfor.config.getValue("User" + Userinfor.getSIMID(), "rememberpasswordold", "");
	}

	public static void setisBlogremind(String isBlogremind) {
		if (isBlogremind == null) {
			isBlogremind = "";
		}
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "isBlogremind", isBlogremind);
		Userinfor.isBlogremind = isBlogremind;
	}

	public static boolean getisBlogremind() {
		Userinfor.isBlogremind = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "isBlogremind", "");
		// Only an explicit "false" turns this reminder off; unset (empty) reads as on, and the
		// same rule holds for the book and all reminders below.
		if (Userinfor.isBlogremind.equals("false")) {
			return false;
		} else {
			return true;
		}
	}

	public static void setisBookremind(String isBookremind) {
		if (isBookremind == null) {
			isBookremind = "";
		}
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "isBookremind", isBookremind);
		Userinfor.isBookremind = isBookremind;
	}

	public static boolean getisBookremind() {
		Userinfor.isBookremind = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "isBookremind", "");
		if (Userinfor.isBookremind.equals("false")) {
			return false;
		} else {
			return true;
		}
	}

	public static void setisAllremind(String isAllremind) {
		if (isAllremind == null) {
			isAllremind = "";
		}
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "isAllremind", isAllremind);
		Userinfor.isAllremind = isAllremind;
	}

	public static boolean getisAllremind() {
		Userinfor.isAllremind = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "isAllremind", "");
		if (Userinfor.isAllremind.equals("false")) {
			return false;
		} else {
			return true;
		}
	}

	public static void setxiaoxiremind(String xiaoxiremind) {
		if (xiaoxiremind == null) {
			xiaoxiremind = "";
		}
		Userinfor.config.setValue("User" + Userinfor.getSIMID(), "xiaoxiremind", xiaoxiremind);
		Userinfor.xiaoxiremind = xiaoxiremind;
	}

	public static String getxiaoxiremind() {
		Userinfor.xiaoxiremind = Userinfor.config.getValue("User" + Userinfor.getSIMID(), "xiaoxiremind", "");
		return Userinfor.xiaoxiremind;
	}

}
