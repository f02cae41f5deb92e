/*
 * Builds the request bodies this app sends to its server and parses the server's JSON replies into
 * the small public holder classes nested here. Each request builder calls writehead(tag) for a
 * common query-string header, appends its own &key=value pairs, and returns the string's bytes.
 * Each parser takes the reply text and fills one holder, reading required keys with getX and
 * optional ones with optX. Every parser except getShareData returns null for a null reply or when
 * any required key fails, after printing the stack trace. The static tag constants, screen options
 * and bookStore are shared by all builders through writehead, and getzhuce also writes account
 * state into Userinfor.
 */
package com.miverel.sunshinereader.logo;

import android.os.Build;
import android.telephony.TelephonyManager;

import com.miverel.reader.zlibrary.core.options.ZLIntegerRangeOption;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;
import com.miverel.singlebook.tools;
import com.miverel.user.Userinfor;
import com.miverel.user.system;
import com.miverel.util.net.net;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class data{
	/**
	 * Tag constants are sent as the first header field by writehead; Register is also compared
	 * with the reply's "tag" in getzhuce to decide whether account fields are read.
	 */
	public static int Register=0x08;
	public static int TAG_AccountInfo = 0x20;
	/**
	 * Used as the tag by the three getranklist builders and by getwidgetlist.
	 */
	public static int Ranking=0x085;
	public static int NewBook=1;
	/**
	 * Tag used by both getfenleilist builders.
	 */
	public static int Classification=2;
	public static int patch=0x14;
	/**
	 * writehead reads user and version from Userinfor, not from these two fields.
	 */
	public static String user="0";
	public static String version="037000120";
	/**
	 * Persisted int option under group "LookNFeel"; the last three arguments give the range
	 * 0..10000 and the default 0, so the header reports a width of 0 until something stores a
	 * value.
	 */
	public static ZLIntegerRangeOption screenw = new ZLIntegerRangeOption("LookNFeel", "screenw", 0, 10000, 0);
	public static ZLIntegerRangeOption screenh = new ZLIntegerRangeOption("LookNFeel", "screenh", 0, 10000, 0);
	/**
	 * Sent as the bookStore header field, so changing it affects every request built afterwards.
	 */
	public static String bookStore = "tradition";
	public static int getScreenw(){
		return screenw.getValue();
	}
	public static int getScreenh(){
		return screenh.getValue();
	}
	/**
	 * Produces the same bytes as getmobile: a tag-50 header plus the mobile number. getBytes uses
	 * the platform default charset, which is UTF-8 on Android.
	 */
	public static byte[] getBindingPhone(String mobile){
		String temp = writehead(50);
		temp = temp + "&mobile="+mobile;
		return temp.getBytes();
	}
	/**
	 * 快捷支付
	 * @param moSum
	 * @param sendTo 短信号码
	 * @param content 短信内容
	 * @param fee 支付金额
	 * @return
	 */
	public static byte[] getQuickpay(String moSum,String sendTo,String content,String fee){
		// The mobile value comes from Userinfor.getPhonenumber(), not from a parameter; all values
		// are concatenated as given with no escaping, so callers must not pass '&' or '='.
		String head = writehead(61);
		head = head+"&moSum="+moSum+"&mobile="+Userinfor.getPhonenumber()+"&sendTo="+sendTo+"&content="+content+"&fee="+fee;
		return head.getBytes();
	}
	/***
	 * 发送服务器请求已订购例表的报文的数据方法
	 * @param smsc
	 * @param transid
	 * @return
	 */
	public static byte[] getpaylist(String smsc,String transid){
		String simid = "";
		String simSerial = "";
		// Looks up the telephony service by its context key "phone"; both SIM getters are checked
		// for null and replaced by "", so the query never carries the text "null".
		TelephonyManager tm = (TelephonyManager) ZLAndroidApplication.Instance().getSystemService("phone");
		if(tm.getSubscriberId()==null){
			simid = "";
		}else{
			simid = tm.getSubscriberId();
		}
		if(tm.getSimSerialNumber()==null){
			simSerial = "";
		}else{
			simSerial = tm.getSimSerialNumber();
		}
		// The query carries smsCenter with no value, followed by imsi and simserialnumber.
		String head = writehead(132);
		head = head+ "&smsCenter=" + "&imsi=" + simid + "&simserialnumber=" + simSerial;
		return head.getBytes();
	}
	/***
	 * 获取已订阅列表的一些数据，诸如价格，订阅命令等信息的方法
	 * @param str
	 * @return
	 */
	public static PayList getpaylist(String str){
		// "valrifen", "easyown" and "alipays" are each optional. An absent array leaves the matching
		// PayList field null rather than empty. Inside an valrifen entry, command_info, send_time,
		// send_command, send_target, send_confirm and auto_reply_info.state are required. If one
		// is missing, or send_time is not numeric, the whole method returns null.
		if(str==null){
			return null;
		}else{
			try {
				PayList info = null;
				JSONObject jobject = new JSONObject(str);
				if(jobject==null){
					return null;
				}else{
					// Prints the whole reply to standard output with one-space indentation before
					// parsing.
					System.out.println(jobject.toString(1));
					JSONArray jsonarray_sms = jobject.optJSONArray("valrifen");
					//输入充值卡
					JSONArray jsonarray_easyown = jobject.optJSONArray("easyown");
					//支付宝
					JSONArray jsonarray_alipay = jobject.optJSONArray("alipays");
					
					info = new PayList();
					
					if(jsonarray_sms!=null){
						pay_valrifen[] valrifen = new pay_valrifen[jsonarray_sms.length()];
						for(int i=0;i<jsonarray_sms.length();i++){
							valrifen[i] = new pay_valrifen();
							valrifen[i].pid = jsonarray_sms.getJSONObject(i).getInt("pid");
							valrifen[i].title = jsonarray_sms.getJSONObject(i).getString("pName");
							valrifen[i].price = jsonarray_sms.getJSONObject(i).getInt("price");
							// Only the first element of info.command_info is read; an empty
							// command_info array throws, so the whole method returns null.
							JSONObject jsonobject_smsinfo = jsonarray_sms.getJSONObject(i).getJSONObject("info").getJSONArray("command_info").getJSONObject(0);
							
							Sms_Info smsinfo = new Sms_Info();
							// number and price are fixed here, not read from the reply; the
							// entry's own price goes into pay_valrifen.price instead.
							smsinfo.number = "10";
							smsinfo.price = 1;
							
							// optString gives "" when fee_type is absent, so a missing fee_type
							// counts as not monthly.
							String fee_type = jsonarray_sms.getJSONObject(i).optString("fee_type");
							if(fee_type != null && fee_type.equals("month")){
								smsinfo.isMonth = true;
							}else{
								smsinfo.isMonth = false;
							}
							
							smsinfo.sendnum = Integer.valueOf(jsonobject_smsinfo.getString("send_time"));
							smsinfo.message = jsonobject_smsinfo.getString("send_command");
							smsinfo.phonenumber = jsonobject_smsinfo.getString("send_target");
							// Copies send_confirm entry by entry, keeping the reply's order; an
							// empty array gives a zero-length title.
							smsinfo.title = new String[jsonobject_smsinfo.getJSONArray("send_confirm").length()];
							for(int j=0;j<jsonobject_smsinfo.getJSONArray("send_confirm").length();j++){
								smsinfo.title[j] = jsonobject_smsinfo.getJSONArray("send_confirm").getString(j);
							}
							
							// getString turns a JSON boolean true into "true", so both true and
							// "true" enable auto reply; any other value disables it.
							smsinfo.isAuto_reply = jsonobject_smsinfo.getJSONObject("auto_reply_info").getString("state").equals("true")?true:false;
							System.out.println("smsinfo.isAuto_reply:"+smsinfo.isAuto_reply);
							// When auto reply is off, condition, default_reply, start and end stay
							// null and delay_time stays 0.
							if(smsinfo.isAuto_reply){
								smsinfo.condition = jsonobject_smsinfo.getJSONObject("auto_reply_info").getString("condition");
								smsinfo.default_reply = jsonobject_smsinfo.getJSONObject("auto_reply_info").getString("default");
								smsinfo.delay_time = Integer.valueOf(jsonobject_smsinfo.getJSONObject("auto_reply_info").getString("interval_time"));
								// start and end get the same length as rule, and start[j] and
								// end[j] always come from the same rule entry.
								smsinfo.start = new String[jsonobject_smsinfo.getJSONObject("auto_reply_info").getJSONArray("rule").length()];
								smsinfo.end = new String[jsonobject_smsinfo.getJSONObject("auto_reply_info").getJSONArray("rule").length()];
								for(int j=0;j<jsonobject_smsinfo.getJSONObject("auto_reply_info").getJSONArray("rule").length();j++){
									smsinfo.start[j] = jsonobject_smsinfo.getJSONObject("auto_reply_info").getJSONArray("rule").getJSONObject(j).getString("start");
									smsinfo.end[j] = jsonobject_smsinfo.getJSONObject("auto_reply_info").getJSONArray("rule").getJSONObject(j).getString("end");
								}
							}
							valrifen[i].smsinfo = smsinfo;
						}
						info.valrifen = valrifen;
					}
					if(jsonarray_easyown!=null){
						// Card-payment entries carry only pid, pName and price; all three are
						// required per entry.
						pay_easyown[] easyownpay = new pay_easyown[jsonarray_easyown.length()];
						for(int i=0;i<jsonarray_easyown.length();i++){
							easyownpay[i] = new pay_easyown();
							easyownpay[i].pid = jsonarray_easyown.getJSONObject(i).getInt("pid");
							easyownpay[i].title = jsonarray_easyown.getJSONObject(i).getString("pName");
							easyownpay[i].price = jsonarray_easyown.getJSONObject(i).getInt("price");
						}
						info.easyownpay = easyownpay;
					}
					if(jsonarray_alipay!=null){
						// Same three required keys as the card entries; an empty alipays array
						// gives a zero-length array, not null.
						pay_alipay[] alipay  = new pay_alipay[jsonarray_alipay.length()];
						for(int i=0;i<jsonarray_alipay.length();i++){
							alipay[i] = new pay_alipay();
							alipay[i].pid = jsonarray_alipay.getJSONObject(i).getInt("pid");
							alipay[i].title = jsonarray_alipay.getJSONObject(i).getString("pName");
							alipay[i].price = jsonarray_alipay.getJSONObject(i).getInt("price");
						}
						info.alipay = alipay;
					}
					return info;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	public static class ShareInfo{
		public int flag;
		public String msg;
		public String[] notNetSpaceUser;
		public String smsText;
	}
	/**
	 * 充值卡支付
	 * @param pid 支付项目编号
	 * @param cardnum 充值卡号
	 * @param cardpwd 充值卡密码
	 * @return
	 */
	public static byte[] getEasyownpay(int pid,String cardnum,String cardpwd){
		// Card number and password go into the query as given, after the fixed cardType=easyown.
		String head = writehead(33);
		head = head+ "&pid=" + pid  + "&cardType=easyown&cardNum=" + cardnum +"&cardPwd=" + cardpwd;
		return head.getBytes();
	}
	/**
	 * flag and tag are required; msg and rechargeType use optString and become "" when absent.
	 */
	public static statusinfo getStatus(String str){
		if(str==null){
			return null;
		}else{
			try {
				JSONObject jobject = new JSONObject(str);
				if(jobject==null){
					return null;
				}else{
					statusinfo status = new statusinfo();
					status.flag = jobject.getInt("flag");
					status.tag = jobject.getInt("tag");
					status.msg = jobject.optString("msg");
					status.rechargeType = jobject.optString("rechargeType");
					return status;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * 获取绑定手机号码
	 * @param mobile
	 * @return
	 */
	public static byte[] getmobile(String mobile){
		// Identical output to getBindingPhone; both use tag 50 and the mobile key.
		String temp = writehead(50);
		temp = temp + "&mobile=" + mobile;
		return temp.getBytes();
	}
	/**
	 * 获取支付宝报文
	 * @param pid
	 * @return
	 */
	public static byte[] getAlipay(String pid){
		String temp = writehead(0x7c);
		temp = temp + "&pid="+pid;
		return temp.getBytes();
	}
	
	/**
	 * flag, msg and receipt are all required; any one missing returns null.
	 */
	public static alipayinfo getAlipayData(String str){
		if(str==null){
			return null;
		}else{
			try {
				JSONObject jobject = new JSONObject(str);
				if(jobject==null){
					return null;
				}else{
					alipayinfo info = new alipayinfo();
					info.flag = jobject.getInt("flag");
					info.msg = jobject.getString("msg");
					info.receipt = jobject.getString("receipt");
					return info;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Sends only the common header with this tag and no extra parameters.
	 */
	public static byte[] getupdatefile(){
		String temp = writehead(0x72);
		return temp.getBytes();
	}
	
	public static updatefile getupdatefile(String str){
		if(str==null){
			return null;
		}else{
			try {
				JSONObject jobject = new JSONObject(str);
				if(jobject==null){
					return null;
				}else{
					updatefile updatefile = new updatefile();
					// All six keys are required; number0, number1 and number2 are read from
					// num_recomment, num_share and num_mention in that order.
					updatefile.flag = jobject.getInt("flag");
					updatefile.number = jobject.getInt("number");
					updatefile.msg = jobject.getString("msg");
					updatefile.number0 = jobject.getInt("num_recomment");
					updatefile.number1 = jobject.getInt("num_share");
					updatefile.number2 = jobject.getInt("num_mention");
					return updatefile;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	// 删除心意图书的结果解析
	public static statusinfo getDeleteServiceFileStatus(String str){
		if(str==null){
			return null;
		}else{
			try {
				JSONObject jobject = new JSONObject(str);
				if(jobject==null){
					return null;
				}else{
					// Unlike getStatus, msg is required here and rechargeType is not read.
					statusinfo status = new statusinfo();
					status.flag = jobject.getInt("flag");
					status.tag = jobject.getInt("tag");
					status.msg = jobject.getString("msg");
					return status;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static byte[] getDeleteServiceFile(String UUID){
		// Wraps the single id in a JSON array, so "abc" is sent as dedeUuid=["abc"].
		JSONArray tempArray = new JSONArray();
		tempArray.put(UUID);
		String temp = writehead(0x37);
		temp = temp +"&dedeUuid="+tempArray.toString();
		return temp.getBytes();
	}
	
	public static byte[] getSmsInfo(String uuid){
		String temp = writehead(0x6a);
		temp = temp +"&uuid="+uuid;
		return temp.getBytes();
	}
	
	public static byte[] getShareInfo(String[] shareTo,String content,String fileId){
		String temp = writehead(0x73);
		JSONArray array = new JSONArray();
		// shareTo must be non-null; its entries become a JSON array, e.g. {"a","b"} is sent as
		// shareTo=["a","b"].
		for(int i=0;i<shareTo.length;i++){
			array.put(shareTo[i]);
		}
		temp = temp +"&shareTo="+array.toString()+"&content="+content+"&fileId="+fileId;
		return temp.getBytes();
	}
	
	/**
	 * Same array encoding as the three-argument overload, but with its own tag and the key
	 * mobiles.
	 */
	public static byte[]getShareInfo(String[] shareTo){
		String temp = writehead(0x79);
		JSONArray array = new JSONArray();
		for(int i=0;i<shareTo.length;i++){
			array.put(shareTo[i]);
		}
		temp = temp +"&mobiles="+array.toString();
		return temp.getBytes();
	}	
	public static class ShareUserRs{
		public int flag;
		public String msg;
	}
	/**
	 * flag and msg are both required; any other keys in the reply are ignored.
	 */
	public static ShareUserRs getShareUserRs (String str){
		if (str == null){
			return null;
		}else{
			try{
				JSONObject jobject = new JSONObject(str);
				if (jobject == null){
					return null;
				}else{
					ShareUserRs sRs = new ShareUserRs();
					sRs.flag = jobject.getInt("flag");
					sRs.msg = jobject.getString("msg");
					return sRs;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	public static ShareInfo getShareInfo(String str){
		if(str==null){
			return null;
		}else{
			try {
				JSONObject jobject = new JSONObject(str);
				if(jobject==null){
					return null;
				}else{
					ShareInfo status = new ShareInfo();
					status.flag = jobject.getInt("flag");
					status.msg = jobject.getString("msg");
					// notNetSpaceUser is optional and stays null when absent; smsText is not
					// filled by this parser.
					JSONArray temps = jobject.optJSONArray("notNetSpaceUser");
					if(temps!=null){
						status.notNetSpaceUser = new String[temps.length()];
						for(int i=0;i<temps.length();i++){
							status.notNetSpaceUser[i] = temps.getString(i);
						}
					}
					return status;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * flag, msg and info are all required.
	 */
	public static smsinfo getSmsInfoData(String str){
		if(str==null){
			return null;
		}else{
			try {
				JSONObject jobject = new JSONObject(str);
				if(jobject==null){
					return null;
				}else{
					smsinfo info = new smsinfo();
					info.flag = jobject.getInt("flag");
					info.msg = jobject.getString("msg");
					info.info = jobject.getString("info");
					return info;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	//获取书库列表
	public static byte[] getNetLibraryList(String username,String passwd)
	{
		String headstring = writehead(0x38);
		// Always asks for page 0 with up to 999 items and the literal deviceId "test"; login name
		// and password are appended unescaped.
		headstring +="&pageIndex=0&pageNum=999&deviceId=test&loginName="+username+"&password="+passwd;
		return headstring.getBytes();
	}
	//按报文标识获取书库列表
	public static byte[] getNetLibraryList(int tag)
	{
		String headstring = writehead(tag);
		// The caller chooses the tag; paging is fixed at page 0 with 999 items and the device id
		// is the IMEI.
		headstring +="&pageIndex=0&pageNum=999&deviceId="+Userinfor.getIMEI();
		return headstring.getBytes();
	}
	/**
	 * 我的下载共用方法 变量入参  方便获取更多
	 * @param tag
	 * @param page
	 * @param pagenum
	 * @return
	 */
	public static byte[] getNetLibraryList(int tag,int page,int pagenum)
	{
		// Same query as the one-argument overload with caller-chosen paging, so a caller can fetch
		// further pages.
		String headstring = writehead(tag);
		headstring +="&pageIndex="+page+"&pageNum="+pagenum+"&deviceId="+Userinfor.getIMEI();
		return headstring.getBytes();
	}
	/**
	 * Returns msg only when flag reads as "1", ignoring case; getString turns a numeric 1 into
	 * "1". On any other flag, or a JSONException, it returns "" rather than null.
	 */
	public static String getShareData(String str) {
		String msg="";
		try {
			JSONObject json = new JSONObject(str);
			if(json.getString("flag").equalsIgnoreCase("1")){
				msg = json.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}
	//解析书库列表
	public static downloadinfo[] getNetLibraryList(String str) {
		if (str != null) {
			try {
				JSONObject json = new JSONObject(str);
				if (json != null) {
					// getJSONArray throws when "list" is missing, so a reply without it returns
					// null.
					JSONArray jsonlist = json.getJSONArray("list");
					if (jsonlist != null) {
						downloadinfo[] books = new downloadinfo[jsonlist.length()];
						for (int i = 0; i < jsonlist.length(); i++) {
							books[i] = new downloadinfo();
							// id, name, ext, url, desc, cdate and fromType are required per entry;
							// ico is optional and gives "" when absent.
							books[i].id = jsonlist.getJSONObject(i).getString("id");		
							books[i].name = jsonlist.getJSONObject(i).getString("name");
							books[i].ext = jsonlist.getJSONObject(i).getString("ext");
							books[i].url = jsonlist.getJSONObject(i).getString("url");
							books[i].desc = jsonlist.getJSONObject(i).getString("desc");
							books[i].cdate = jsonlist.getJSONObject(i).getString("cdate");
							books[i].fromType = jsonlist.getJSONObject(i).getString("fromType");
							books[i].previewUrl = jsonlist.getJSONObject(i).optString("ico");
							// fromType maps mail to 1, commend to 2, share to 3, and anything else
							// to 0.
							if(books[i].fromType!=null){
			    				if(books[i].fromType.equals("mail")){
			    					books[i].status = 1;
			    				}else if(books[i].fromType.equals("commend")){
			    					books[i].status = 2;
			    				}else if(books[i].fromType.equals("share")){
			    					books[i].status = 3;
			    				}else{
			    					books[i].status = 0;
			    				}
		    				}else{
			    				books[i].status = 0;
			    			}
							// size is parsed in its own try, so a missing or non-numeric size sets
							// 0 instead of failing the whole list.
							try {
								books[i].size = Long.valueOf(jsonlist.getJSONObject(i).getString("size"));
							} catch (Exception ee) {
								ee.printStackTrace();
								books[i].size = 0l;
							}									
						}							
						return books;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
	public static byte[] getranklist(){
		String head = writehead(Ranking);
		// Uses optType=getsort with page 0 and 100 items.
		head = head + "&optType=getsort&pageIndex=0&pageNum=100";
		return head.getBytes();
	}
	public static byte[] getranklist(int pageindex,int pagenum,int classid,int child)
	{
		String head = writehead(Ranking);
		// Uses optType=getbook with caller paging; classid is sent as sortId and child as topId.
		head = head + "&optType=getbook&pageIndex="+pageindex+"&pageNum="+pagenum+"&sortId="+classid+"&topId="+child;
		return head.getBytes();
	}
	public static byte[] getwidgetlist(){
		String head = writehead(Ranking);
		// Fixed request for 10 items on page 0 with sortId=-1, topId=-1 and topIndex=0.
		head = head + "&optType=getbook&pageIndex=0&pageNum=10&sortId=-1&topId=-1&topIndex=0";
		return head.getBytes();
	}
	public static tushufenlei getranklist(String str)
	{
		if (str == null) {
			return null;
		} else {
			try {
				JSONObject jobject = new JSONObject(str);
				// Both "sorts" and "tops" arrays are required; each entry needs sortName and
				// sortID.
				JSONArray jclasslist = jobject.getJSONArray("sorts");

				tushufenlei classlist = new tushufenlei();
				classlist.page = jobject.getInt("pageIndex");
				// pageSum goes through getString then Integer.valueOf, so both 5 and "5" in the
				// reply give 5.
				classlist.pagesum = Integer.valueOf(jobject
						.getString("pageSum"));
				BookClass[] bookclasslist = new BookClass[jclasslist.length()];
				for (int i = 0; i < bookclasslist.length; i++) {
					bookclasslist[i] = new BookClass();
					bookclasslist[i].name = jclasslist.getJSONObject(i)
							.getString("sortName");
					bookclasslist[i].id = jclasslist.getJSONObject(i)
							.getInt("sortID");
				}
				classlist.bookclasses = bookclasslist;
				
				JSONArray jclasslist_child = jobject.getJSONArray("tops");
				BookClass[] bookclasslist_child = new BookClass[jclasslist_child.length()];
				for (int i = 0; i < bookclasslist_child.length; i++) {
					bookclasslist_child[i] = new BookClass();
					bookclasslist_child[i].name = jclasslist_child.getJSONObject(i)
							.getString("sortName");
					bookclasslist_child[i].id = jclasslist_child.getJSONObject(i)
							.getInt("sortID");
				}
				classlist.bookclasses_child = bookclasslist_child;
				return classlist;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	//获取更新信息数据包
	public static byte[] getUpdateBooks(String[] bookid) {
		// Builds {"queryData":[{"bookId":"a"},{"bookId":"b"}]} for ids a and b; a null array still
		// sends {"queryData":[]}.
		String temp = data.writehead(0x48);
		JSONArray tempArray = new JSONArray();
		JSONObject uploadDate = new JSONObject();
		try {
			if(bookid!=null){
				for(int i=0;i<bookid.length;i++){
					JSONObject tempDate = new JSONObject();
					tempDate.put("bookId",bookid[i]);
					tempArray.put(tempDate);
				}
			}
			uploadDate.put("queryData", tempArray);
		}catch (Exception e) {
			e.printStackTrace();
		}
		temp = temp + "&queryData="+uploadDate.toString();
		return temp.getBytes();
	}
	
	//获取更新信息数据包(单本书)
	public static byte[] getUpdateInfo(String bookid,String chapterid){
		// Same tag and envelope as getUpdateBooks, with one entry that also carries chapterId.
		String temp = data.writehead(0x48);
		JSONArray tempArray = new JSONArray();
		JSONObject tempDate = new JSONObject();
		JSONObject uploadDate = new JSONObject();
		try {
			tempDate.put("bookId", bookid);
			tempDate.put("chapterId", chapterid);
			tempArray.put(tempDate);
			uploadDate.put("queryData", tempArray);
		}catch (Exception e) {
			e.printStackTrace();
		}
		temp = temp + "&queryData="+uploadDate.toString();
		return temp.getBytes();
	}
	//批量检查书籍数据包
	public static byte[] getbooksupdate(String reourcids){
		// The resource id string is appended as given under deResourceId.
		String temp = data.writehead(53);
		temp=temp+"&deResourceId="+reourcids;
		return temp.getBytes();
	}
	/**
	 * 	获取广告条数据包
	 * @return
	 */
	public static byte[] getAD(){
		String temp = data.writehead(0x68);
		// Sends req=["advImg"] as a JSON array holding one string.
		JSONArray ja = new JSONArray();
		ja.put("advImg");
		temp = temp + "&req="+ja.toString();
		return temp.getBytes();
	}
	public static class updatefile{
		public int flag;
		public int number;
		public String msg;
		public int number0;
		public int number1;
		public int number2;
	}
	//批量检查书籍数据包(解析)
	public static bookupdate getbookupdate(String str){
		if (str == null) {
			return null;
		} else {
			try {
				JSONObject jobject = new JSONObject(str);
				if (jobject == null) {
					return null;
				} else {
					// num is required; num 0 returns null, the same result as a parse failure, so
					// callers cannot tell the two apart.
					int num = jobject.getInt("num");
					if( num == 0 ){
						return null;
					}else{
						bookupdate books = new bookupdate();
						books.msg = jobject.getString("msg");
						JSONArray jbooks = jobject.getJSONArray("upBook");	
						books.bookid = new String[jbooks.length()];
						books.lastchaptername = new String[jbooks.length()];
						// bookid and lastchaptername are parallel arrays, with index i in both
						// taken from the same upBook entry.
						for(int i=0;i<jbooks.length();i++){
							books.bookid[i] = jbooks.getJSONObject(i).getString("resourceId");
							books.lastchaptername[i] = jbooks.getJSONObject(i).getJSONObject("lastChapter").getString("cName");
						}
						
						return books;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
		
	}
	public static class bookupdate{
		public String msg;
		public String[] bookid;
		public String[] lastchaptername;
	}
	public static byte[] getbookinfo(String bookid){
		// Tag 41 request for one book, keyed by resourceID.
		String head = writehead(41);
		head = head + "&resourceID="+bookid;
		return head.getBytes();
	}
	//书籍简介
	public static Book getbookinfodata(String str){
		if (str == null) {
			return null;
		} else {
			try {
				Book book = null;
				JSONObject jobject = new JSONObject(str);
				if (jobject == null) {
					return null;
				} else {
					// getJSONObject throws when "book" is missing, so such a reply returns null.
					JSONObject jbook = jobject.getJSONObject("book");
					if (jbook != null) {
						book = new Book();
						book.name = jbook.getString("bookName");
						book.author = jbook.getString("bookAuthor");
						book.id = jbook.getString("bookID");
						book.category = jbook.getString("bookCategory");
						book.summary = jbook.getString("summary");
						book.starlevel = jbook.getInt("starLevel");
						book.previewUrl = jbook.getString("previewUrl");
						book.update = jbook.getString("updateTime");
						book.copyRight = jbook.getString("copyRight");
						book.incipit = jbook.getString("incipit");
						// chapterMd5 is read from the top-level object, not from "book", and
						// becomes "" when absent.
						book.md5 = jobject.optString("chapterMd5");
						try {
							// commentSize that is missing or non-numeric becomes 0 without failing
							// the parse.
							book.commentSize = Integer.parseInt(jbook.getString("commentSize"));
						} catch (Exception e) {
							book.commentSize = 0;
							e.printStackTrace();
						}
						// packSum is required and must be numeric; otherwise the whole method
						// returns null.
						book.PackSum = Integer.valueOf(jbook.getString("packSum"));
						JSONObject jlastchapter = jbook.getJSONObject("lastChapter");
						if (jlastchapter != null) {
							book.lastchapter = jlastchapter.getString("cName");
						}
						book.ticketsNum = jbook.getInt("ticketsNum");
						book.status = jbook.getString("status");
						book.bookCategoryId = jbook.getString("bookRecommendID");
						book.bookCategory = jbook.getString("bookCategory");
						String spinglun = "";
						// Comments are joined as "nick:content" lines, e.g. two comments give
						// "A:hi\nB:ok\n"; an empty array leaves pinglun null.
						JSONArray jpinglun = jbook.getJSONArray("comments");
						if(jpinglun != null){
							for(int i=0;i<jpinglun.length();i++)
							{
								spinglun = spinglun + jpinglun.getJSONObject(i).getString("nickName")+":";
								spinglun = spinglun + jpinglun.getJSONObject(i).getString("content") + "\n";
							}
							if(!spinglun.equals("")){
								book.pinglun = spinglun;
							}
						}
						// similarRecommBook is read from the top-level object and is required; an
						// empty array leaves every tj array null.
						JSONArray jtjbook = jobject.getJSONArray("similarRecommBook");
						if(jtjbook == null || jtjbook.length() <= 0){
							
						}else{
							book.tjbookid = new String[jtjbook.length()];
							book.tjbookname = new String[jtjbook.length()];
							book.tjbookpic = new String[jtjbook.length()];
							book.tjbookAuthor = new String[jtjbook.length()];
							book.tjbookCategory = new String[jtjbook.length()];
							book.tjbookStatus = new String[jtjbook.length()];
							book.tjbookStars = new String[jtjbook.length()];
							book.tjbookIncipit = new String[jtjbook.length()];
							// The eight tj arrays are parallel; index i in each comes from the
							// same recommended book, and every key listed is required.
							for(int i=0;i<jtjbook.length();i++){
								book.tjbookid[i] = jtjbook.getJSONObject(i).getString("bookID");
								book.tjbookname[i] = jtjbook.getJSONObject(i).getString("bookName");
								book.tjbookpic[i] = jtjbook.getJSONObject(i).getString("previewUrl");
								book.tjbookAuthor[i] = jtjbook.getJSONObject(i).getString("bookAuthor");
								book.tjbookCategory[i] = jtjbook.getJSONObject(i).getString("bookCategory");
								book.tjbookStatus[i] = jtjbook.getJSONObject(i).getString("status");
								book.tjbookStars[i] = jtjbook.getJSONObject(i).getString("starLevel");
								book.tjbookIncipit[i] = jtjbook.getJSONObject(i).getString("incipit");
							}
						}						
					}
					if(book!=null){
						// feetype uses optInt, so a missing value gives 0.
						book.feetype = jobject.optInt("feetype");
					}
					return book;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	public static byte[] getpinglun(String bookid){
		String head = writehead(11);
		// Tag 11 request for one book; commit is sent with an empty value.
		head = head + "&resourceID="+bookid+"&commit=";
		return head.getBytes();
	}
	//评论
	public static String getpinglundata(String str){
		if (str != null) {
			try {
				String pl = null;
				JSONObject jobject = new JSONObject(str);
				if (jobject != null) {
					// comment is required; the method returns that string as is.
					pl = jobject.getString("comment");
				}
				return pl;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	//阅见好书
	public static byte[] gettuijian(int pageindex,int count){
		String head = writehead(15);
		// optType=0 with recomID=0 and caller paging.
		head = head + "&optType=0&recomID=0&pageIndex="+pageindex+"&pageNum="+count;
		return head.getBytes();
	}
	public static byte[] gettuijian(int pageindex,int count,int sort,int classid){
		String head = writehead(15);
		// optType=1; classid is sent as recomID and sort as SortType.
		head = head + "&optType=1&recomID="+classid+"&pageIndex="+pageindex+"&pageNum="+count+"&SortType="+sort;
		return head.getBytes();
	}
	public static tushufenlei gettuijian(String str){
		if(str==null){
			return null;
		}
		try{
			JSONObject jobject = new JSONObject(str);
			// recommend entries need recomName, recomId and parentId, which fills pid;
			// bookclasses_child stays null here.
			JSONArray jclasslist = jobject.getJSONArray("recommend");

			tushufenlei classlist = new tushufenlei();
			classlist.page = jobject.getInt("pageIndex");
			classlist.pagesum = Integer.valueOf(jobject.getString("pageSum"));
			BookClass[] bookclasslist = new BookClass[jclasslist.length()];
			for (int i = 0; i < bookclasslist.length; i++) {
				bookclasslist[i] = new BookClass();
				bookclasslist[i].name = jclasslist.getJSONObject(i).getString("recomName");
				bookclasslist[i].id = jclasslist.getJSONObject(i).getInt("recomId");
				bookclasslist[i].pid = jclasslist.getJSONObject(i).getInt("parentId");
			}
			classlist.bookclasses = bookclasslist;

			return classlist;

		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	/**
	 *  搜索数据
	 */
	
	public static byte[] getsousuo(int pageindex,int pagenum,int opttype,int pid,String keyword){
		String head = writehead(3);
		// The pid argument is sent as sortType and the keyword is appended unescaped.
		head = head + "&pageIndex="+pageindex+"&pageNum="+pagenum+"&optType="+opttype+"&sortType="+pid+"&content="+keyword;
		return head.getBytes();
	}
	/**
	 * A search reply has the same layout as a ranking page, so it is parsed by getpaihang.
	 */
	public static liebiaopaihang getsousuo(String str){
		return getpaihang(str);
	}
	public static String[] getkeywords(String str)
	{
		if (str != null) {
			try {
				JSONObject jobject = new JSONObject(str);
				if (jobject != null) {
					// keywords is a required array; each element is read as a string.
					JSONArray jsonArray = jobject.getJSONArray("keywords");
					String[] keys = new String[jsonArray.length()];
					for(int i=0;i<keys.length;i++){
						keys[i]=jsonArray.getString(i);
					}
					return keys;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	//章节资费查询
	public static byte[] getzifei(String resourceId,String pack,String cid){
		String temp = data.writehead(0x7e);
		String simid = "";
		String simSerial = "";
		// Same SIM lookup with the "" fallback as getpaylist, but the header comes first here.
		TelephonyManager tm = (TelephonyManager) ZLAndroidApplication.Instance().getSystemService("phone");
		if(tm.getSubscriberId()==null){
			simid = "";
		}else{
			simid = tm.getSubscriberId();
		}
		if(tm.getSimSerialNumber()==null){
			simSerial = "";
		}else{
			simSerial = tm.getSimSerialNumber();
		}
		// Adds the book, chapter pack and chapter ids, a fixed fileType=0, and transid from
		// Userinfor.getYinId().
		temp = temp + "&smsCenter=" + "&imsi=" + simid + "&simserialnumber=" + simSerial + "&resourceId=" + resourceId + "&fileType=0"+ "&packOrder="+ pack +"&dedChapters="+ cid + "&transid=" + Userinfor.getYinId();
		return temp.getBytes();
	}
	//查询订阅信息
	public static dinggous getzifei(String str){
		if(str==null){
			return null;
		}else{
			try {
				dinggous dg = new dinggous();
				JSONObject root = new JSONObject(str);
				// remain and orders are required; each order needs fee, uuid, summary (stored as
				// info) and chapter.
				dg.remain = root.getInt("remain");
				JSONArray jsona = root.getJSONArray("orders");
				dg.dg = new dinggou[jsona.length()];
				for(int j=0;j<dg.dg.length;j++){
					JSONObject json = jsona.getJSONObject(j);
					dg.dg[j] = new dinggou();
					dg.dg[j].fee = json.getInt("fee");
					dg.dg[j].uuid = json.getString("uuid");
					dg.dg[j].info = json.getString("summary");
					JSONArray jchapterlist = json.getJSONArray("chapter");
					if(jchapterlist!=null){
						dg.dg[j].chapter = new bookchapter[jchapterlist.length()];
						for(int i=0;i<jchapterlist.length();i++){
							dg.dg[j].chapter[i] = new bookchapter();
							// Each chapter needs cId, cName, order and isFree; packOrder and fee
							// are not read here.
							dg.dg[j].chapter[i].id = jchapterlist.getJSONObject(i).getString("cId");
							dg.dg[j].chapter[i].name = jchapterlist.getJSONObject(i).getString("cName");
							dg.dg[j].chapter[i].order = jchapterlist.getJSONObject(i).getInt("order");
							dg.dg[j].chapter[i].isFree = jchapterlist.getJSONObject(i).getInt("isFree");
						}
					}
				}
				
				
				return dg;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Holder returned by getzifei(String); the type field of each dinggou is not set by that
	 * parser.
	 */
	public static class dinggous{
		public dinggou[] dg;
		/**
		 * 月包还剩多少章
		 */
		public int remain;
	}
	public static class dinggou{
		public int fee;
		public String uuid;
		public String info;
		public bookchapter[] chapter;
		// 下载类型
		public int type;
	}
	
	public static class dinggou1 {
		public int fee;
		public String uuid;
		public String info;
		/**
		 * 月包还剩多少章
		 */
		public int remain;
		public bookchapter[] chapter;
	}

	/**
	 * Tag 0x09 request carrying one uuid.
	 */
	public static byte[] dinggou(String uuid) {
		String temp = data.writehead(0x09);
		temp = temp + "&uuid=" + uuid;
		return temp.getBytes();
	}
	
	/**
	 * 查询全本书籍费用接口
	 */
	public static byte[] getzifei_book(String resourceid){
		// Tag 0x4d request for one book, also added as the second part of
		// getchapterandsellbookinfo.
		String temp= data.writehead(0x4d);
		temp = temp + "&resourceId=" + resourceid;
		return temp.getBytes();
	}
	public static dinggou_book dinggou_book_data(String str){
		if(str!=null){
			try{
				dinggou_book db = null;
				JSONObject root = new JSONObject(str);
				if(root!=null){
					db = new dinggou_book();
					// flag and msg are required; price gives 0 and orderId, url and priceStr give
					// "" when absent.
					db.flag = root.getInt("flag");
					db.msg = root.getString("msg");
					db.price = root.optInt("price");
					db.orderId = root.optString("orderId");
					db.url = root.optString("url");
					db.priceStr = root.optString("priceStr");
				} 
				return db;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	public static class dinggou_book {
		// 查询订阅状态
		public int flag;
		// 查询订阅信息
		public String msg;
		// 应付价格
		public int price;
		// 订单号
		public String orderId;
		// 支付路径
		public String url;
		// 价格说明
		public String priceStr;
	}
	/**
	 * 全本书籍订阅的接口
	 * @param uuid
	 * @return
	 */
	public static byte[] dinggou_book(String uuid){
		String temp = data.writehead(0x4e);
		// The argument is sent under the key orderId.
		temp = temp + "&orderId=" + uuid;
		return temp.getBytes();
	}
	/***
	 * 解析订购结果
	 * @param str
	 * @return
	 */
	public static product getdinggou(String str){
		if(str!=null){
			product pd = null;
			try{
				JSONObject root = new JSONObject(str);
				if(root!=null){
					pd = new product();					
					// flag is read as a string and then parsed, so 1 and "1" both give status 1; a
					// non-numeric flag returns null.
					pd.status = Integer.valueOf(root.getString("flag"));	
					pd.info = root.getString("msg");
					pd.url = root.optString("url");
				} 
				return pd;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * @param page
	 * @param num
	 * @return
	 */
	public static byte[]getfenleilist(int page,int num)
	{
		String head = writehead(Classification);
		// optType=0 with paging; the item count is sent as ItemSum.
		head = head + "&optType=0&pageIndex="+page+"&ItemSum="+num;
		return head.getBytes();
	}
	public static byte[]getfenleilist(int page,int num,int sort,int classid)
	{
		String head = writehead(Classification);
		// optType=1 adds SortType and classID.
		head = head + "&optType=1&pageIndex="+page+"&ItemSum="+num+"&SortType="+sort+"&classID="+classid;
		return head.getBytes();
	}
	public static tushufenlei getfenleilist(String str)
	{
		if (str == null) {
			return null;
		} else {
			try {
				JSONObject jobject = new JSONObject(str);
				// bookClass entries need sortName, sortID, pid and url; url fills previewUrl.
				JSONArray jclasslist = jobject.getJSONArray("bookClass");

				tushufenlei classlist = new tushufenlei();
				classlist.page = jobject.getInt("pageIndex");
				classlist.pagesum = Integer.valueOf(jobject
						.getString("pageSum"));
				BookClass[] bookclasslist = new BookClass[jclasslist.length()];
				for (int i = 0; i < bookclasslist.length; i++) {
					bookclasslist[i] = new BookClass();
					bookclasslist[i].name = jclasslist.getJSONObject(i)
							.getString("sortName");
					bookclasslist[i].id = jclasslist.getJSONObject(i)
							.getInt("sortID");
					bookclasslist[i].pid = jclasslist.getJSONObject(i).getInt(
							"pid");
					bookclasslist[i].previewUrl = jclasslist.getJSONObject(i)
					.getString("url");
				}
				classlist.bookclasses = bookclasslist;

				return classlist;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	//排行榜列表请求
	public static byte[] getpaihang(int page, int num, int opttype,int tag)
	{
		// The caller chooses the tag; opttype is sent as sortType.
		String head = writehead(tag);
		head = head + "&pageIndex=" + page + "&pageNum=" + num + "&sortType="+opttype;
		return head.getBytes();
	}
	public static liebiaopaihang getpaihang(String str)
	{
		if (str == null) {
			return null;
		} else {
			try {
				JSONObject jobject = new JSONObject(str);
				liebiaopaihang l = new liebiaopaihang();
				l.page = jobject.getInt("pageIndex");
				// pageSum uses getInt here, which also accepts a numeric string such as "5".
				l.pagesum = jobject.getInt("pageSum");
				JSONArray jbooks = jobject.getJSONArray("book");				
				if(jbooks!=null){
					Book[] books = new Book[jbooks.length()];
					for(int i=0;i<books.length;i++){
						books[i] = new Book();
						// Every key read per book is required; one missing key in any entry makes
						// the whole page null. fee is kept as a string.
						books[i].name = jbooks.getJSONObject(i).getString("bookName");
						books[i].author = jbooks.getJSONObject(i).getString("bookAuthor");
						books[i].id = jbooks.getJSONObject(i).getString("bookID");
						books[i].category = jbooks.getJSONObject(i).getString("bookCategory");
						books[i].summary = jbooks.getJSONObject(i).getString("summary");
						books[i].starlevel = jbooks.getJSONObject(i).getInt("starLevel");
						books[i].previewUrl = jbooks.getJSONObject(i).getString("previewUrl");
						books[i].update = jbooks.getJSONObject(i).getString("updateTime");
						books[i].PackSum = Integer.valueOf(jbooks.getJSONObject(i).getString("packSum"));
						JSONObject jlastchapter = jbooks.getJSONObject(i).getJSONObject("lastChapter");
						if(jlastchapter!=null){
							books[i].lastchapter = jlastchapter.getString("cName");
						}
						books[i].fee = jbooks.getJSONObject(i).getString("fee");
						books[i].downNum = jbooks.getJSONObject(i).getInt("downNum");
						books[i].ticketsNum = jbooks.getJSONObject(i).getInt("ticketsNum");
						books[i].status = jbooks.getJSONObject(i).getString("status");
						books[i].commentSize = jbooks.getJSONObject(i).getInt("commentSize");
						books[i].incipit = jbooks.getJSONObject(i).getString("incipit");
					}
					l.books = books;
					
					return l;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * booksum is not filled by getpaihang.
	 */
	public static class liebiaopaihang{
		public Book[] books;
		public int booksum;
		public int page;
		public int pagesum;
	}
	public static byte[] getchapter(String bookid,int page,int num)
	{
		// Tag 45 chapter-list request with caller paging.
		String head = writehead(45);
		head = head + "&pageIndex="+page+"&pageNum="+num+"&resourceId="+bookid;
		return head.getBytes();
	}
	/**
	 * 查询章节列表同时查询书籍费用
	 * @return
	 */
	public static byte[] getchapterandsellbookinfo(String bookid,int page,int num)
	{
		String head = writehead(45);
		head = head + "&pageIndex="+page+"&pageNum="+num+"&resourceId="+bookid;
		// Two complete requests are joined by the three tabs and newline, the second starting with
		// its own full header.
		head = head + "\t\t\t\n";
		head = head + writehead(0x4d);
		head = head + "&resourceId="+bookid;
		return head.getBytes();
	}
	public static  chapterlist getchapter(String str)
	{
		if(str==null){
			return null;
		}else{
			try{
				JSONObject jobject = new JSONObject(str);
				if(jobject!=null){
					JSONArray jchapter = jobject.getJSONArray("chapter");
					chapterlist clist = new chapterlist();
					clist.pagesum = jobject.getInt("pageSum");
					clist.pageindex = jobject.getInt("pageIndex");
					// md5 is optional and gives "" when absent; pagenum is not filled.
					clist.md5 = jobject.optString("md5");
					bookchapter[] chapter = new bookchapter[jchapter.length()];
					for(int i=0;i<chapter.length;i++){
						chapter[i]= new bookchapter();
						chapter[i].id = jchapter.getJSONObject(i).getString("cId");
						chapter[i].name = jchapter.getJSONObject(i).getString("cName");
						chapter[i].order = jchapter.getJSONObject(i).getInt("order");
						chapter[i].isFree = jchapter.getJSONObject(i).getInt("isFree");
						// packOrder is required per chapter, unlike in getzifei.
						chapter[i].packOrder = jchapter.getJSONObject(i).getInt("packOrder");
						try{
							// Only a NumberFormatException falls back to fee 0; a missing "price"
							// key throws JSONException, which escapes to the outer catch and makes
							// the whole result null.
							chapter[i].fee = Float.parseFloat(jchapter.getJSONObject(i).getString("price"));
						}catch(NumberFormatException  ex){
							chapter[i].fee = 0;
							ex.printStackTrace();
						}
						
					}
					clist.chapter = chapter;
					return clist;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	public static class chapterlist {
		public bookchapter[] chapter;
		public int pagesum;
		public int pagenum;
		public int pageindex;
		public String md5;
	}

	public static byte[] getzhuce() {
		String head = writehead(Register);		
		// type=0 with the SIM id and IMEI taken from Userinfor.
		head = head + "&type=0&imsi=" + Userinfor.getSIMID()+"&imei="+Userinfor.getIMEI();
		return head.getBytes();
	}
	/**
	 * Parses the registration reply. Account fields are read only when "tag" equals Register
	 * (0x08). For any other tag it returns a zhuce whose three fields are all null, not null
	 * itself. Unparseable JSON returns null. So does a missing miverelUser, userId, uuid, isSetPwd
	 * or regChannel, but Userinfor changes made before the failing key stay in place.
	 */
	public static zhuce getzhuce(String str)
	{
		zhuce result = null;
		if (str == null) {
			return null;
		} else {
			String user = null;
			String uuid = null;
			String isSetPwd = null;
			JSONObject jobject = null;
			// actstate is reused for activeStatus and then monthStatus.
			int actstate = 0x0;
			try{
				jobject = new JSONObject(str);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			if (jobject == null) {
				return null;
			} else {
				try {
					if(jobject.getInt("tag")==Register){
						try{
							// The cookie is optional; when it is absent the earlier Userinfor
							// cookie is left unchanged.
							String cookie = jobject.getString("cookie");
							Userinfor.setCookie(cookie);
						}catch(Exception e){
							
						}
						JSONObject u = jobject.getJSONObject("miverelUser");
						user = u.getString("userId");
						uuid = u.getString("uuid");
						// isSetPwd is read from the top-level object, not from miverelUser.
						isSetPwd = jobject.getString("isSetPwd");
						try{
							actstate = jobject.getInt("activeStatus");
							// 1 stores "true" and any other int stores "false"; a missing key
							// leaves the previous Userinfor value.
							if(actstate==1){
								Userinfor.setisActivation("true");
							}else{
								Userinfor.setisActivation("false");
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
						try {
							actstate = jobject.getInt("monthStatus");
							if(actstate==1){
								Userinfor.setisMonthly("true");
							}
							else{
								Userinfor.setisMonthly("false");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							
						}
						try{
							String activeHelp = jobject.getString("activeHelp");
							// Stored only when longer than one character, so an empty or
							// one-character hint keeps the previous value.
							if(activeHelp!=null&&activeHelp.length()>1)
								Userinfor.setjihuotishi(activeHelp);
						}catch(Exception ex){
							
						}
						try{
							String monthHelp = jobject.getString("monthHelp");
							if(monthHelp!=null&&monthHelp.length()>1)
								Userinfor.setbaoyuetishi(monthHelp);
						}catch(Exception ex){
							
						}
						// regChannel is required; smsTo and smsContent inside it are optional and
						// follow the same length rule.
						JSONObject regChannel = jobject.getJSONObject("regChannel");
						try{
							String smsTo = regChannel.getString("smsTo");
							if(smsTo!=null&&smsTo.length()>1)
								Userinfor.setTelnumber(smsTo);
						}catch(Exception ex){
							
						}
						try{
							String smsContent = regChannel.getString("smsContent");
							if(smsContent!=null&&smsContent.length()>1)
								Userinfor.setzhuce(smsContent);
						}catch(Exception ex){
							
						}	
					}
					result = new zhuce();
					result.user = user;
					result.uuid = uuid;
					result.isSetPwd = isSetPwd;
					
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return result;
	}

	public static class zhuce {
		public String user;
		public String uuid;
		public String isSetPwd;
	}
	public static class buding{
		String Desc;
		String ver;
		String PatchUrl;
		int PatchId;
		int Leavl;
		String ReleaseDate;
	}
	/**
	 * createDate and sortDesc are not filled by any parser here.
	 */
	public static class BookClass {
		public int pid;
		public int id;
		public String name;
		public String createDate;
		public String previewUrl;
		public String sortDesc;
	}

	/**
	 * bookclasses_child is filled only by getranklist(String); bookclasssum and type are not set
	 * by these parsers.
	 */
	public static class tushufenlei {
		public BookClass[] bookclasses;
		public BookClass[] bookclasses_child;
		public int bookclasssum;
		public int page;
		public int pagesum;
		public int type;
	}

	/**
	 * Serializable so instances can be passed whole; the tj arrays are filled only by
	 * getbookinfodata.
	 */
	public static class Book implements Serializable{
		public String id;
		public String name;
		public String author;
		public String summary;
		public String other;
		public String previewUrl;
		public int PageIndex;
		public int PageSum;
		public int clickrate;
		public String category;
		public String bookCategory;
		public String bookCategoryId;
		public String status;
		public int starlevel;
		public String update;
		public int downNum;
		/**
		 * copyRight 版权说明
		 */
		public String copyRight;
		/**
		 * incipit 序言
		 */
		public String incipit;
		/**
		 * md5 书籍章节MD5
		 */
		public String md5;
		public int ticketsNum;
		public String lastchapter;
		public int commentSize; 
		public String pinglun;
		public String fee;
		public int PackSum;
		/**
		 * 书籍费用类型
		 */
		public int feetype;
		public String[] tjbookid;
		public String[] tjbookname;
		public String[] tjbookAuthor;
		public String[] tjbookpic;
		public String[] tjbookCategory;
		public String[] tjbookStatus;
		public String[] tjbookStars;
		public String[] tjbookIncipit;
	}

	/**
	 * isdown is not set by the parsers here.
	 */
	public static class bookchapter {
		public int packOrder;
		public String id;
		public String name;
		public int order;
		public int isFree;
		public float fee;
		public int isdown;
	}
	
	public static class Sms_Info implements Serializable{
		public int price;//价格
		public boolean isMonth;//是否是月包
		public int sendnum;//发送次数
		public String message;//订阅指令。
		public String phonenumber;//服务接入号码。
		public String title[];//订阅发送短信后确认信息。
		public boolean isAuto_reply;//是否启用自动回复
		public String condition;//触发指令
		public int delay_time;//自动回复延时时间
		public String start[];//回复后的开始章节区间
		public String end[];//回复后的结束章节区间
		public String default_reply;//默认回复
		/**
		 * getpaylist always sets this to "10".
		 */
		public String number;
	}
	
	public static class pay_valrifen implements Serializable{
		public int pid;
		public String title;
		public int price;
		public Sms_Info smsinfo;
	}
	
	public static class pay_easyown implements Serializable{
		public int pid;
		public String title;
		public int price;
	}
	
	public static class pay_alipay implements Serializable{
		public int pid;
		public String title;
		public int price;
		
	}
	
	public static class alipayinfo{
		public int flag;
		public String msg;
		public String receipt;
	}
	
	public static class statusinfo{
		public int flag;
		public String msg;
		public int tag;
		public String rechargeType;
	}
	
	/**
	 * Default serialization needs the element classes pay_easyown, pay_alipay, pay_valrifen and
	 * Sms_Info to be Serializable as well, and they are.
	 */
	public static class PayList implements Serializable{
	    public pay_easyown[] easyownpay;
	    public pay_alipay[] alipay;
		public pay_valrifen[] valrifen;
	}
	/**
	 * status holds 0 to 3 from getNetLibraryList's fromType mapping; tag is not set by that
	 * parser.
	 */
	public static class downloadinfo {
		public String id;
		public String name;
		public String cdate;
		public long size;
		public String fromType;
		public String previewUrl;	//预览图下载链接地址
		public int tag;
		public int status;
		public String ext;
		public String url;
		public String desc;
		//以下是本地数据  用来存储下载进度
		public int download_size;
		public String download_status;
	}
	public static class product {
		public int status;
		public String info;
		public String url;
	}
	
	public static class smsinfo {
		public int flag;
		public String msg;
		public String info;
	}
	
	public static String writehead(int tag) {
		//拼接报文头
		StringBuffer sb = new StringBuffer();
		// Fields are always in this order, starting with tag, e.g. writehead(41) begins
		// "tag=41&version=". Screen values and bookStore are read on each call; other is sent
		// empty, os_version is Build.VERSION.SDK, and bookid is the string form of what
		// tools.getInstance returns.
		sb.append("tag").append("=").append(tag).append("&")
				.append("version").append("=").append(Userinfor.getversion())
				.append("&").append("user").append("=").append(Userinfor.getUSER())
				.append("&").append("APN").append("=")
				.append(net.apn).append("&").append("channel_type").append("=")
				.append(Userinfor.getchannelType()).append("&")
				.append("channel_id").append("=").append(Userinfor.getchannelId()).append("&")
				.append("appid").append("=").append(Userinfor.getAppId()).append("&")
				.append("model_name").append("=").append(Build.PRODUCT).append("&")
				.append("brand").append("=").append(Build.MANUFACTURER).append("&")
				.append("model").append("=").append(Build.MODEL).append("&").append("os")
				.append("=").append("android").append("&").append("os_version").append("=")
				.append(Build.VERSION.SDK).append("&").append("screenW").append("=")
				.append(getScreenw()).append("&").append("screenH").append("=")
				.append(getScreenh()).append("&").append("picType").append("=")
				.append("jpg").append("&").append("other").append("=").append("").append("")
				.append("&clientVersion="+system.getVersionName(ZLAndroidApplication.Instance()))
				.append("&").append("bookStore").append("=").append(bookStore)
				.append("&").append("bookid").append("=").append(tools.getInstance(ZLAndroidApplication.Instance().getApplicationContext()));
						
		return sb.toString();
	}
	/**
	 * Returns 1, 0 or 2. Example: old "1.2.3" and new "1.2.5" give 1, equal versions give 0, and
	 * old "1.2.9" with new "1.3.0" gives 2. Fewer than three parts or a non-numeric part gives 0.
	 */
	public static int isupdate(String oldver,String newver){
		int i=2;
		String[] oldvers = oldver.split("\\.");
		String[] newvers = newver.split("\\.");
		try{
			// 主、次版本号都不大于旧版本时才比较修订号，否则保持 2
			if(Integer.valueOf(newvers[0]).intValue()<=Integer.valueOf(oldvers[0]).intValue()
					&& Integer.valueOf(newvers[1]).intValue()<=Integer.valueOf(oldvers[1]).intValue()){
				// Revision numbers are compared as integers, so "10" beats "9" even though it
				// sorts lower as text.
				i = Integer.valueOf(newvers[2]).intValue()>Integer.valueOf(oldvers[2]).intValue() ? 1 : 0;
			}
		}catch(Exception e){
			i = 0;
		}
		return i;
	}
}
