/*
 * Implements the IPay service by fetching a merchant's payment methods from a remote billing
 * endpoint, caching the raw reply and reshaping it into a simple list for display. getPayment
 * drives the flow: it tries the cache, otherwise posts account and device details through
 * getPayList and getPost, stores the reply in mData through setData, and reformats it with
 * getPayList_JSON. getPayId and getPayData read that same mData, so they only return data after
 * getPayment or setData has loaded a reply. Requests go through a fixed proxy when the active
 * network's extra info names a WAP access point.
 */
package cn.velvinor.valrifen_apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.miverel.user.system;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Valrifen extends IPay.Stub {

	public static final String PAY_VALRIFEN = "valrifen";
	public static final String PAY_ALIPAY = "alipay";
	public static final String PAY_CUCARD = "cucard";
	public static final String PAY_CTCARD = "ctcard";
	public static final String PAY_HUAFUBAO = "umpay_huafubao";
	public static final String PAY_YEEPAY = "other_prepaid_card";
	public static final String PAY_EASYOWN = "easyown";
	public static final String PAY_PREPAID_CARD = "prepaid_card";

	public static final String server_ip = "http://billing.example/mobile/webServer/openBilling";

	String mServer_notity_url = null;
	int mNotity_delay = 0;
	String mData;

	/**
	 * Used only when getProxy finds a WAP access point name.
	 */
	HttpHost proxy = new HttpHost("10.0.0.172", 80);

	private static final int SO_TIMEOUT = 30000;
	private static final int REQUEST_TIMEOUT = 30000;
	BasicHttpParams httpParams;
	Context mContext;
	IydBuffer iydbuffer;

	public Valrifen(Context context) {
		mContext = context;
		iydbuffer = new IydBuffer(mContext);

		httpParams = new BasicHttpParams();

		// Both timeouts are 30 seconds and apply to every client that getPost builds from these
		// params.
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
	}

	/**
	 * mData always takes the new value, but when the string is null or malformed the url and delay
	 * keep their earlier values.
	 */
	public void setData(String data) {
		mData = data;
		if (mData != null) {
			try {
				JSONObject job = new JSONObject(mData);
				mServer_notity_url = job.optString("url");
				mNotity_delay = job.optInt("sendDelay", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getPayId() {
		if (mData != null) {
			try {

				// Only the first billingInfo entry is checked, and valrifen-0 matches the id
				// getPayList_JSON gives the first sms product; missing fields give null.
				if (new JSONObject(mData).getJSONObject("productList").getJSONArray("billingInfo").getJSONObject(0)
						.getString("type").equals("sms")) {
					return "valrifen-0";
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;

	}

	public String getNotityUrl() {
		return null;
	}

	public int getNotity_delay() {
		return mNotity_delay;
	}

	@Override
	public String getPayment(String json) throws RemoteException {

		System.out.println("getPayment:" + json);

		// The whole request JSON is the cache key, so identical requests share one stored reply.
		setData(iydbuffer.getBuffer(json));

		if (mData == null) {
			String result = getPayList(json);
			setData(result);
			result = getPayList_JSON(mData);
			// Only a reply that reformats without error is cached, so a failed fetch or an
			// unparsable reply is fetched again on the next call.
			if (result != null) {
				iydbuffer.putBuffer(json, mData);
			}
			return result;
		}

		return getPayList_JSON(mData);

	}

	private boolean isPushClientExistStatic(Context context) {

		// Walks every installed package and compares names without regard to case, stopping at the
		// first match.
		PackageManager manager = context.getPackageManager();

		List<PackageInfo> pkgList = manager.getInstalledPackages(0);

		for (int i = 0; i < pkgList.size(); i++) {

			PackageInfo pI = pkgList.get(i);

			if (pI.packageName.equalsIgnoreCase("cn.velvinor.pushservice.service")) {

				return true;

			}

		}

		return false;

	}

	public String getPayType(String payid) {
		if (payid != null) {
			// Matches by prefix: valrifen-2 gives valrifen and other_prepaid_card gives
			// other_prepaid_card; none of the prefixes begins another, and null or unknown ids
			// give null.
			if (payid.startsWith(PAY_VALRIFEN)) {
				return PAY_VALRIFEN;
			} else if (payid.startsWith(PAY_ALIPAY)) {
				return PAY_ALIPAY;
			} else if (payid.startsWith(PAY_PREPAID_CARD)) {
				return PAY_PREPAID_CARD;
			} else if (payid.startsWith(PAY_HUAFUBAO)) {
				return PAY_HUAFUBAO;
			} else if (payid.startsWith(PAY_YEEPAY)) {
				return PAY_YEEPAY;
			}
		}
		return null;
	}

	public String getPayData(String payid) {
		if (mData != null && payid != null) {
			// Ids of the form type-index take the first branch. For valrifen-1 the type becomes
			// sms and the result is product[1] of the first sms entry. A non-numeric or
			// out-of-range index throws inside the try and ends with null.
			String[] ss = payid.split("-");
			if (ss != null && ss.length == 2) {
				try {

					JSONArray array;
					if (ss[0].equals(PAY_VALRIFEN))
						ss[0] = "sms";
					array = new JSONObject(mData).getJSONObject("productList").getJSONArray("billingInfo");

					int n = Integer.valueOf(ss[1]);
					for (int i = 0; i < array.length(); i++) {
						if (array.getJSONObject(i).getString("type").equals(ss[0])) {
							return array.getJSONObject(i).getJSONArray("product").getJSONObject(n).toString();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (payid != null && payid.equals("prepaid_card")) {
				try {

					JSONArray temp = new JSONArray();

					JSONArray array;
					array = new JSONObject(mData).getJSONObject("productList").getJSONArray("billingInfo");

					for (int i = 0; i < array.length(); i++) {
						String type = array.getJSONObject(i).getString("type");
						if (type.equals(PAY_EASYOWN) || type.equals(PAY_CUCARD) || type.equals(PAY_CTCARD)) {
							temp.put(array.getJSONObject(i));
						}
					}

					if (temp.length() > 0)
						return temp.toString();
					else
						return null;

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (payid != null && payid.equals(PAY_YEEPAY)) {
				try {

					JSONArray temp = new JSONArray();

					JSONArray array;
					array = new JSONObject(mData).getJSONObject("productList").getJSONArray("billingInfo");

					for (int i = 0; i < array.length(); i++) {
						String type = array.getJSONObject(i).getString("type");

						// Keeps every entry whose type fits none of the known groups, the same
						// entries that make up the other_prepaid_card item in getPayList_JSON.
						if (!type.equals(PAY_EASYOWN) && !type.equals(PAY_CUCARD) && !type.equals(PAY_CTCARD)
								&& !type.equals("sms") && !type.equals("alipay-mobile") && !type.equals(PAY_HUAFUBAO)
								&& !type.equals(PAY_YEEPAY)) {
							temp.put(array.getJSONObject(i));
						}
					}

					if (temp.length() > 0)
						return temp.toString();
					else
						return null;

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (payid != null && payid.equals(PAY_ALIPAY)) {
				try {

					JSONArray array = new JSONObject(mData).getJSONObject("productList").getJSONArray("billingInfo");
					for (int i = 0; i < array.length(); i++) {
						// The server calls this type alipay-mobile, while the list built by
						// getPayList_JSON exposes it as alipay.
						if (array.getJSONObject(i).getString("type").equals("alipay-mobile")) {
							return array.getJSONObject(i).toString();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (payid != null && payid.equals(PAY_HUAFUBAO)) {
				try {

					JSONArray array = new JSONObject(mData).getJSONObject("productList").getJSONArray("billingInfo");
					for (int i = 0; i < array.length(); i++) {
						if (array.getJSONObject(i).getString("type").equals(PAY_HUAFUBAO)) {
							return array.getJSONObject(i).toString();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Turns billingInfo into a list of selectable items and adds the first non-empty sms notice
	 * and the helpInfo text. A missing helpInfo, type, title, price, promo field or product array
	 * throws, and the whole method then returns null.
	 */
	public String getPayList_JSON(String mData) {
		String smstitle = "";
		try {
			JSONArray jsonarray = new JSONArray();
			JSONObject jobject = null;
			boolean isAddMobileCard = false;
			boolean isAddOtherCard = false;

			JSONObject job = new JSONObject(mData);
			String title = job.getJSONObject("productList").getString("helpInfo");

			JSONArray array = new JSONObject(mData).getJSONObject("productList").getJSONArray("billingInfo");

			for (int i = 0; i < array.length(); i++) {
				String type = array.getJSONObject(i).getString("type");
				if (type.equals("alipay-mobile") || type.equals(PAY_HUAFUBAO)) {
					// Alipay and huafubao entries with an empty product array are left out of the
					// list.
					if (array.getJSONObject(i).getJSONArray("product").length() > 0) {
						jobject = new JSONObject();
						if (type.equals("alipay-mobile"))
							jobject.put("id", "alipay");
						else
							jobject.put("id", type);
						jobject.put("name", array.getJSONObject(i).getString("title"));
						if (type.equals("alipay-mobile"))
							jobject.put("type", "alipay");
						else
							jobject.put("type", type);
						jobject.put("promo_mode", array.getJSONObject(i).optInt("promo_mode", 0));

						jobject.put("price", "");
						jsonarray.put(jobject);
					}
				} else if (type.equals("sms")) {

					JSONArray temp = array.getJSONObject(i).getJSONArray("product");
					if (temp != null && temp.length() > 0) {
						for (int j = 0; j < temp.length(); j++) {
							// Every sms product must have a notice field, because getString throws
							// when it is absent.
							if (temp.getJSONObject(j).getString("notice") != null
									&& !temp.getJSONObject(j).getString("notice").equals("")) {
								smstitle = temp.getJSONObject(j).getString("notice");
								break;
							}
						}
					}

					for (int j = 0; j < temp.length(); j++) {
						jobject = new JSONObject();
						// getPayData parses the index j back out of this id, so products must keep
						// the same order between building the list and looking one up.
						jobject.put("id", "valrifen-" + j);
						jobject.put("name", temp.getJSONObject(j).getString("title"));
						jobject.put("type", "valrifen");
						jobject.put("price", temp.getJSONObject(j).getString("price"));
						jobject.put("promo_title", temp.getJSONObject(j).getString("promo_title"));
						jobject.put("promo_token", temp.getJSONObject(j).getInt("promo_token"));

						// Takes the first non-empty carrier among the product's info entries; when
						// none has one, the item gets no carrier key.
						for (int k = 0; k < temp.getJSONObject(j).getJSONArray("info").length(); k++) {
							String s = temp.getJSONObject(j).getJSONArray("info").getJSONObject(k).optString("carrier");
							if (s != null && !s.equals("")) {
								jobject.put("carrier", s);
								break;
							}
						}
						jsonarray.put(jobject);
					}

				} else if (type.equals(PAY_YEEPAY)) {
					// not listed as an entry of its own
				} else if (type.equals(PAY_EASYOWN) || type.equals(PAY_CUCARD) || type.equals(PAY_CTCARD)) {
					// The flags make sure there is at most one prepaid_card item and one
					// other_prepaid_card item however many matching entries follow; promo_mode
					// comes from the first matching entry.
					if (!isAddMobileCard) {
						jobject = new JSONObject();
						jobject.put("id", PAY_PREPAID_CARD);
						jobject.put("name", "话费充值卡");
						jobject.put("type", PAY_PREPAID_CARD);
						jobject.put("price", "");
						jobject.put("promo_mode", array.getJSONObject(i).optInt("promo_mode", 0));
						jsonarray.put(jobject);
						isAddMobileCard = true;
					}
				} else {
					if (!isAddOtherCard) {
						jobject = new JSONObject();
						jobject.put("id", PAY_YEEPAY);
						jobject.put("name", "其他充值卡");
						jobject.put("type", PAY_YEEPAY);
						jobject.put("price", "");
						jobject.put("promo_mode", array.getJSONObject(i).optInt("promo_mode", 0));
						jsonarray.put(jobject);
						isAddOtherCard = true;
					}
				}
			}

			JSONObject jsonObject = new JSONObject().put("list", jsonarray);
			try {
				jsonObject.put("smstitle", smstitle);
				if (title != null)
					jsonObject.put("title", title);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Indents the output by one space per nesting level.
			return jsonObject.toString(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String getType() {
		// Returns null, not an empty string, when no network is active; getPayList then sends an
		// empty apn.
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return info.getExtraInfo();
		}
		return null;
	}

	private String getUpgradeInfo(String jsonData) {
		String upgradInfo = null;
		try {
			// Returns the upgrade block as text when its status is non-zero; a zero status or a
			// missing block gives null.
			JSONObject job = new JSONObject(mData).getJSONObject("softwareUpgradeInfo");
			int status = job.getInt("status");
			if (status != 0)
				upgradInfo = job.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return upgradInfo;
	}

	private String getPayList(String jsonData) {
		String merchant_id = null, user_id = null, carrier = null, operator = null;
		try {
			// When parsing fails partway, fields read before the failure keep their values and the
			// rest stay null; carrier comes back empty rather than null when the key is absent.
			JSONObject jsonobject = new JSONObject(jsonData);
			merchant_id = jsonobject.getString("merchant_id");
			user_id = jsonobject.getString("user_id");
			carrier = jsonobject.optString("carrier");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = null;
		String serialnumber = null;
		// Reading SIM details can throw, for example without the phone-state permission; the
		// values then stay null and are sent as empty strings.
		try {
			imsi = tm.getSubscriberId(); // 获取imsi
			operator = tm.getNetworkOperator(); // 获取运营商id
			serialnumber = tm.getSimSerialNumber(); // 获取iccid
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// Version 2 of billing.getPaymentMethod is requested; every optional value that is
			// missing is sent as an empty string so the form always carries the same fields.
			params.add(new BasicNameValuePair("method", "billing.getPaymentMethod"));
			params.add(new BasicNameValuePair("v", "2"));
			params.add(new BasicNameValuePair("merchant_id", merchant_id));
			params.add(new BasicNameValuePair("userId", user_id));
			if (carrier != null)
				params.add(new BasicNameValuePair("carrier", carrier));
			else
				params.add(new BasicNameValuePair("carrier", ""));
			if (imsi != null)
				params.add(new BasicNameValuePair("imsi", imsi));
			else
				params.add(new BasicNameValuePair("imsi", ""));
			if (serialnumber != null)
				params.add(new BasicNameValuePair("serialnumber", serialnumber));
			else
				params.add(new BasicNameValuePair("serialnumber", ""));

			String apn = getType();
			if (apn != null)
				params.add(new BasicNameValuePair("apn", apn));
			else
				params.add(new BasicNameValuePair("apn", ""));
			if (operator != null)
				params.add(new BasicNameValuePair("operator", operator));
			else
				params.add(new BasicNameValuePair("operator", ""));

			params.add(new BasicNameValuePair("model", Build.MODEL));
			params.add(new BasicNameValuePair("os", "android"));
			params.add(new BasicNameValuePair("os_version", Build.VERSION.SDK));
			params.add(new BasicNameValuePair("clientVersion", system.getVersionName(mContext)));
			params.add(new BasicNameValuePair("brand", Build.MANUFACTURER));
			params.add(new BasicNameValuePair("model_name", Build.PRODUCT));
			params.add(new BasicNameValuePair("imei", system.getIMEI(mContext)));
			params.add(new BasicNameValuePair("phonenumber", system.getTelnumber(mContext)));
			params.add(new BasicNameValuePair("bundle_id", "YOUR_BUNDLE_ID"));
			String s = getPost(server_ip, params);

			// The reply is returned unchanged; pretty-printing only logs it, and a reply that is
			// not JSON is still returned.
			if (s != null) {
				try {
					System.out.println("getPayment:" + new JSONObject(s).toString(1));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return s;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String getPost(String url, List<NameValuePair> params) {

		// Returns the body only for status 200; any other status or any exception gives null,
		// which makes getPayment return null.
		HttpPost httpRequest = new HttpPost(url);
		try {

			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			// A new client is built on every call, sharing the timeouts held in httpParams.
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);

			final HttpHost httphost = getProxy(mContext);
			if (httphost != null) {

				httpclient.getParams().setParameter(org.apache.http.conn.params.ConnRoutePNames.DEFAULT_PROXY,
						httphost);
			}
			HttpResponse httpResponse = httpclient.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);

				return strResult;
			} else {
				System.out.println("post error " + url);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private HttpHost getProxy(Context context) {
		String nettype = getNetType(context);
		// Matches by substring, so any extra info containing cmwap, uniwap or 3gwap selects the
		// proxy; every other network connects directly.
		if (nettype != null && (nettype.indexOf("cmwap") > -1 || nettype.indexOf("uniwap") > -1
				|| nettype.indexOf("3gwap") > -1)) {
			return proxy;
		} else
			return null;
	}

	private String getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return info.getExtraInfo();
		}
		// Returns an empty string rather than null when no network is active, which getProxy
		// treats as a direct connection.
		return "";
	}
}
