package com.miverel.singlebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velvinor.reader.readingjoy_43962.R;
import com.valrifen.valrifen_lib.Valrifen;
import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.sunshinereader.logo.data;
import com.miverel.user.Userinfor;
import com.miverel.util.net.net;
import com.miverel.util.smsmanager.SMS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fee extends Activity implements Valrifen.ValrifenListener {

    public static final int TAG_PAYLIST = 3;

    ListView Paylist, Paylistother;
    Valrifen valrifen; // 支付
    public static final boolean UseNewUI = true;
    Button button_sync;
    private AnimationDrawable rocketAnimation;

    public static final String BID = "YOUR_VALRIFEN_BID";
    public static final String USERID = "YOUR_USER_ID";

    net mynet;

    TextView title;
    ImageButton backbutton;
    ImageButton refreshbutton;
    TextView TextViewHit;
    TextView TextViewOP;

    TextView tv_other;
    Button button_10086;
    Button button_10010;
    Button button_10000;

    LinearLayout linearlayout_sms;
    ImageView linearlayout_sms_line0;
    LinearLayout linearlayout_sms_line1;
    TextView tv_sms;
    Button button_getfeecode11;
    Button button_getfeecode10;
    Button button_getfeecode12;
    AlertDialog dialog;

    ProgressBar progressBar;
    TextView mTextView_tips;

    private ListView paylist;

    SMS mysms;
    String smsname = "sms_book";
    private boolean issync = false;
    List<PayItem> listdata = new ArrayList<PayItem>();

    public static final boolean LocalityPay = false; // 本地支付方式

    private class PayItem {
        String id = ""; // 购买ID
        String type = ""; // 支付方式 valrifen other
        String name = ""; // 购买名称
        String price = ""; // 价钱
    }

    public class PayList {
        List<PayItem> list_sms = new ArrayList<PayItem>();
        List<PayItem> list_all = new ArrayList<PayItem>();
        List<PayItem> list_other = new ArrayList<PayItem>();
        public String smshit = "";
    }

    private int userSelect = -1; // 用户选择的运营商 -1：未知 0：移动 1：联通 2：电信
    private String smstitle = "";
    private String smscarrier = "中国移动"; // 运营商字符串
    boolean mIsPayOk; // 是否付费成功

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (!UseNewUI) {
            initOldUI();
        } else {
            initNewUI();
        }

    }

    // ===========================老界面===开始=========================
    private void initOldUI() {
        setContentView(R.layout.fee);
        mynet = new net(this, handler);
        Button button_back = (Button) findViewById(R.id.button3);
        button_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close();
            }
        });

        title = (TextView) findViewById(R.id.textView3);
        title.setText(tools.getInstance(fee.this).getBookName());
        title.setVisibility(View.INVISIBLE);

        paylist = (ListView) findViewById(R.id.paylist);
        paylist.setVisibility(View.VISIBLE);
        paylist.setScrollbarFadingEnabled(true);

        PayItem load = new PayItem();
        load.id = "loading";
        load.name = "数据载入中...";
        listdata.add(load);
        new PayListAdapter(paylist, listdata);

        button_sync = (Button) findViewById(R.id.button_sync);

        button_sync.setVisibility(View.VISIBLE);

        button_sync.setBackgroundResource(R.drawable.cloud_sync_button);
        rocketAnimation = (AnimationDrawable) button_sync.getBackground();

        button_sync.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                System.out.println("fee.onClick.issync = [" + issync + "]");
                if (!issync)
                    initData();

            }
        });
        initData();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initData() {

        if (rocketAnimation != null)
            rocketAnimation.start();

        issync = true;

        if (Userinfor.getUSER() != null && Userinfor.getUSER().length() >= 1) {
            if (valrifen == null) {

                valrifen = new Valrifen(this, BID, Userinfor.getUSER());
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("carrier", userSelect == 1 ? "01" : (userSelect == 2 ? "03" : "00"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (userSelect == -1 ? !valrifen.getPayment(this) : !valrifen
                    .getPayment(this, obj.toString())) {
                closeanimation();
            }
        } else {
            register();
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10664321) {

            if (resultCode == Activity.RESULT_OK) {
                tools.getInstance(fee.this).setPassword(
                        tools.getInstance(fee.this).bookid);
                ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
                readerapp.EndPay();
                Toast.makeText(fee.this, "支付成功。", Toast.LENGTH_SHORT).show();

                close();
            } else {
                Toast.makeText(fee.this, "支付失败，请稍后重试。", Toast.LENGTH_SHORT)
                        .show();

            }

        } else {

            if (resultCode == Activity.RESULT_OK) {
                tools.getInstance(fee.this).setPassword(
                        tools.getInstance(fee.this).bookid);
                ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
                readerapp.EndPay();
                Toast.makeText(fee.this, "支付成功。", Toast.LENGTH_SHORT).show();

                close();
            } else if (resultCode == 999) {
                System.out.println("fee.onActivityResult:返回了");

            } else {

                Toast.makeText(fee.this, "短信发送失败，请稍后重试。", Toast.LENGTH_SHORT)
                        .show();

            }

        }
    }

    private void showloading() {

        if (dialog == null) {
            dialog = new AlertDialog.Builder(fee.this).setMessage("验证中，请稍候…..")
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            mynet.close();
                        }
                    }).create();
        }
        dialog.show();
    }

    private void hideloading() {
        if (dialog != null)
            dialog.dismiss();
    }

    private void showDialog() {
        AlertDialog dialog = new AlertDialog.Builder(fee.this).setMessage(
                "短信已发送，稍后您会收到短信通知，请按提示操作即可获得阅读券。").setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();

        dialog.show();
    }

    private void addsms(String str) {
        if (str == null)
            return;
        JSONArray json_array = null;
        try {
            json_array = new JSONArray(str);
            if (json_array == null)
                return;
            for (int i = 0; i < json_array.length(); i++) {
                Bundle b = new Bundle();
                b.putString("to", json_array.getJSONObject(i).getString("to"));
                b.putString("data", json_array.getJSONObject(i).getString("data"));
                b.putInt("num", json_array.getJSONObject(i).getInt("num"));
                b.putInt("price", 1);
                JSONArray arry = json_array.getJSONObject(i).getJSONArray("title");
                if (arry != null) {
                    String[] titles = new String[arry.length()];
                    for (int j = 0; j < arry.length(); j++) {
                        titles[j] = arry.getString(j);
                    }
                    b.putStringArray("titles", titles);
                }
                String area = json_array.getJSONObject(i).optString("area");
                if (area != null)
                    b.putString("city", area);

                b.putInt("operator", json_array.getJSONObject(i).optInt("operator", 1));

                mysms.addsms(smsname, b);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mysms.settime(smsname, -1, 1);

    }

    @Override
    public void onResult(String listtext) {

        System.out.println("fee.onResult.listtext = [" + listtext + "]");

        try {
            if (listtext != null) {
                JSONObject oj_result = null;
                try {
                    oj_result = new JSONObject(listtext);

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    try {
                        smstitle = oj_result.getString("smstitle");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONArray jsonar;
                    jsonar = oj_result.getJSONArray("list");

                    int len = jsonar.length();
                    if (len > 0) {
                        listdata.clear();
                    }

                    mPaylist = new PayList();

                    for (int i = 0; i < jsonar.length(); i++) {

                        PayItem it = new PayItem();
                        it.id = jsonar.getJSONObject(i).getString("id");
                        it.name = jsonar.getJSONObject(i).getString("name");
                        System.out.println("it.name = " + it.name);
                        it.type = jsonar.getJSONObject(i).getString("type");
                        System.out.println("it.type = " + it.type);
                        it.price = jsonar.getJSONObject(i).getString("price");
                        if (it.type.equals("valrifen")) {
                            try {
                                String str = jsonar.getJSONObject(i).getString("carrier");
                                smscarrier = str != null && str.equals("01") ? "中国联通" : (str != null
                                        && str.equals("03") ? "中国电信" : "中国移动");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        listdata.add(it);
                        if (it.type.equals("valrifen")) {
                            mPaylist.list_sms.add(it);
                        } else {
                            mPaylist.list_other.add(it);
                        }
                        mPaylist.list_all.add(it);
                    }

                    mPaylist.smshit = smstitle;
                    showPayList();
                    if (mIsQuickPay) { // 是否直接发短信
                        autoSms();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else {
                showFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeanimation();
        }

    }

    private result getResult(String str) {
        JSONObject oj_result = null;
        result rs = null;
        try {
            if (str == null)
                return rs;
            oj_result = new JSONObject(str);
            if (oj_result == null)
                return rs;
            rs = new result();
            rs.flag = oj_result.getInt("flag");
            rs.msg = oj_result.optString("msg");
            rs.key = oj_result.optString("key");
        } catch (Exception e) {
            e.printStackTrace();
            rs = null;
        }
        return rs;
    }

    private class result {
        int flag;
        String msg;
        String key;
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case 0: {

                    try {
                        if (msg.arg1 == 1 && msg.obj != null) {
                            String str = new String((byte[]) msg.obj);

                            data.zhuce zhu = data.getzhuce(str);
                            if (zhu != null) {

                                Userinfor.setUSER(zhu.user);
                                if (valrifen == null) {
                                    valrifen = new Valrifen(fee.this, BID, Userinfor.getUSER());
                                }
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("carrier", userSelect == 1 ? "01"
                                            : (userSelect == 2 ? "03" : "00"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (userSelect == -1 ? !valrifen.getPayment(fee.this) : !valrifen
                                        .getPayment(fee.this, obj.toString()))
                                    closeanimation(); // 关闭动画
                            } else {
                                closeanimation();
                            }

                        } else {
                            closeanimation();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    break;
                case 1:

                    try {
                        hideloading();
                        if (msg.arg1 == 1 && msg.obj != null) {
                            String str = new String((byte[]) msg.obj);
                            result rs = getResult(str);
                            if (rs != null && rs.flag == 0) {
                                tools.getInstance(fee.this).setPassword(rs.key);
                                Toast.makeText(fee.this, rs.msg, Toast.LENGTH_SHORT).show();
                                close();
                                ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
                                readerapp.EndPay();
                            } else if (rs != null && rs.msg != null) {
                                Toast.makeText(fee.this, rs.msg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(fee.this,
                                        "请使用正确的阅读券。", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(fee.this,
                                    "联网失败，请稍后重试。", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void close() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
        issync = false;
        finish();
    }

    private void closeanimation() {
        issync = false; // 关闭登陆
        if (rocketAnimation != null)
            rocketAnimation.stop();
    }

    private int getoperaopera(int operator) {

        TelephonyManager iPhoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        String imsi = iPhoneManager.getNetworkOperator();

        if (imsi != null && imsi.length() != 0) {
            if (imsi.indexOf("460003") > -1 || imsi.indexOf("46003") > -1
                    || imsi.indexOf("46005") > -1 || imsi.indexOf("46099") > -1) {
                operator = 2;// 电信
            } else if (imsi.indexOf("46000") > -1 || imsi.indexOf("46002") > -1
                    || imsi.indexOf("46007") > -1 || imsi.indexOf("46020") > -1) {
                operator = 1;// 移动
            } else if (imsi.indexOf("46001") > -1 || imsi.indexOf("46006") > -1) {
                operator = 3;// 联通
            }
        } else {
            int i = getOperator();
            if (i != -1) {
                operator = i;
            }
        }
        return operator;
    }

    private int getOperator() {
        int operator = -1;
        TelephonyManager iPhoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        String simSerialNumber = iPhoneManager.getSimSerialNumber();
        if (simSerialNumber != null) {

            if (simSerialNumber.substring(0, 6).equals("898600")) {

                operator = 1;
            } else if (simSerialNumber.substring(0, 6).equals("898601")) {

                operator = 2;
            } else if (simSerialNumber.substring(0, 6).equals("898603")) {
                operator = 3;
            }

        }
        return operator;
    }

    public void register() {
        TelephonyManager iPhoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        String simid = iPhoneManager.getSubscriberId();

        if (iPhoneManager != null) {

            if (simid == null || simid.equals("")) {
                String olduser = Userinfor.getOldUserID();
                if (olduser != null) {
                    simid = olduser;
                }
            }
            Userinfor.setSIMID(simid);

            Userinfor.addData(simid == null ? Userinfor.getSIMID() : simid);

            Userinfor.setIMEI(iPhoneManager.getDeviceId());

        }

        String strurl = "http://z.pay-reader.example/mobile/serverx/android/5.5";
        mynet.open(strurl, data.getzhuce(), 0);
    }

    // ===========================老界面===结束=========================
    // ===========================新界面================================

    boolean mIsQuickPay = false; // 是否直接弹出短信支付
    boolean mAutoMonth; // 是否自动包月
    boolean mIsPayListFail = true;
    PayList mPaylist;

    private void initNewUI() {
        setContentView(R.layout.pay);
        mynet = new net(this, handler);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        mTextView_tips = (TextView) findViewById(R.id.TextView01);
        Paylist = (ListView) findViewById(R.id.paylist);
        Paylistother = (ListView) findViewById(R.id.paylistother);
        backbutton = (ImageButton) findViewById(R.id.imageButton_return);
        refreshbutton = (ImageButton) findViewById(R.id.imageButton_refresh);
        tv_sms = (TextView) findViewById(R.id.textView1);
        TextViewHit = (TextView) findViewById(R.id.TextViewHit);
        TextViewOP = (TextView) findViewById(R.id.TextViewOP);
        linearlayout_sms = (LinearLayout) findViewById(R.id.linearlayout_sms);
        linearlayout_sms_line1 = (LinearLayout) findViewById(R.id.linearlayout_sms_line1);
        linearlayout_sms_line0 = (ImageView) findViewById(R.id.linearlayout_sms_line0);
        tv_other = (TextView) findViewById(R.id.textView_other);
        button_10086 = (Button) findViewById(R.id.button_10086);
        button_10010 = (Button) findViewById(R.id.button_10010);
        button_10000 = (Button) findViewById(R.id.button_10000);

        tv_sms.setVisibility(View.GONE);
        TextViewHit.setVisibility(View.GONE);
        TextViewOP.setVisibility(View.GONE);
        linearlayout_sms.setVisibility(View.GONE);
        linearlayout_sms_line0.setVisibility(View.GONE);
        linearlayout_sms_line1.setVisibility(View.GONE);
        tv_other.setVisibility(View.GONE);
        Paylist.setVisibility(View.GONE);
        Paylistother.setVisibility(View.GONE);
        refreshbutton.setVisibility(View.GONE);
        button_10086.setVisibility(View.GONE);
        button_10010.setVisibility(View.GONE);
        button_10000.setVisibility(View.GONE);

        init();
    }

    private void init() {

        backbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close();
            }
        });

        button_10086.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextViewOP.setEnabled(false);
                setUserSelect(0);
            }
        });

        button_10010.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextViewOP.setEnabled(false);
                setUserSelect(1);
            }
        });

        button_10000.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextViewOP.setEnabled(false);
                setUserSelect(2);
            }
        });

        refreshbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refreshbutton.setVisibility(View.GONE);
                updatePayInfo();
            }
        });

        if (needUpdatePayInfo()) {
            updatePayInfo();
        } else {
            showPayList();
            if (mIsQuickPay) { // 是否直接发短信
                autoSms();
            }
        }
    }

    /**
     * 设置用户选择的运营商
     */
    private void setUserSelect(int s) {
        button_10086.setVisibility(View.GONE);
        button_10010.setVisibility(View.GONE);
        button_10000.setVisibility(View.GONE);
        SharedPreferences.Editor sharedata = getSharedPreferences("fee_userselect", 0).edit();
        sharedata.putInt("isfree", s);
        sharedata.commit();
        userSelect = s;
        updatePayInfo();
    }

    /**
     * 直接弹出短信支付
     */
    private void autoSms() {
        System.out.println("autoSms()");
        if (mPaylist != null && mPaylist.list_sms.size() == 1 && valrifen != null) {
            PayItem item = mPaylist.list_sms.get(0);
            valrifen.pay(item.id);
        }
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        mTextView_tips.setText("正在载入...");
    }

    private void showFail() {
        mTextView_tips.setText("联网失败,请重试！");
        progressBar.setVisibility(View.GONE);
        refreshbutton.setVisibility(View.VISIBLE);
        mIsPayListFail = true;
    }

    private void showPayList() {
        TextViewOP.setEnabled(true);
        if (mPaylist != null) {
            System.out.println("mPaylist.list_all.size() = " + mPaylist.list_all.size());
            System.out.println("mPaylist.list_other.size() = " + mPaylist.list_other.size());
            System.out.println("mPaylist.list_sms.size() = " + mPaylist.list_sms.size());

            progressBar.setVisibility(View.GONE);
            refreshbutton.setVisibility(View.GONE);
            mTextView_tips.setText("免费章节已读完，请付费后继续阅读。\n");

            if (mPaylist.list_sms == null || mPaylist.list_sms.size() == 0) {
                tv_sms.setVisibility(View.GONE);
                TextViewHit.setVisibility(View.GONE);
                Paylist.setVisibility(View.GONE);
                TextViewOP.setVisibility(View.VISIBLE);
                smscarrier = userSelect == -1 ? "未知运营商" : (userSelect == 0 ? "中国移动"
                        : (userSelect == 1 ? "中国联通" : "中国电信"));

                TextViewOP.setText(Html.fromHtml("手机短信充值，请确认您是<font color=\"red\">"
                        + "【" + smscarrier + "】" + "</font>用户,以确保充值成功,如果有误，"
                        + "请点此<a href=\"http://www.google.com\">修改</a>"));
                TextViewOP.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (button_10086.getVisibility() == View.VISIBLE) {
                            button_10086.setVisibility(View.GONE);
                            button_10010.setVisibility(View.GONE);
                            button_10000.setVisibility(View.GONE);
                        } else {
                            button_10086.setVisibility(View.VISIBLE);
                            button_10010.setVisibility(View.VISIBLE);
                            button_10000.setVisibility(View.VISIBLE);
                        }
                    }
                });

                linearlayout_sms.setVisibility(View.VISIBLE);
            } else {
                System.out.println("issimok() = " + issimok());
                tv_sms.setVisibility(View.GONE);
                TextViewHit.setVisibility(View.VISIBLE);
                TextViewHit.setText(mPaylist.smshit);
                Paylist.setVisibility(View.VISIBLE);
                TextViewOP.setVisibility(View.GONE);
                button_10086.setVisibility(View.GONE);
                button_10010.setVisibility(View.GONE);
                button_10000.setVisibility(View.GONE);
                linearlayout_sms.setVisibility(View.VISIBLE);
                mIsPayListFail = false;
            }

            if (mPaylist.list_other == null || mPaylist.list_other.size() == 0) {
                tv_other.setVisibility(View.GONE);
                Paylistother.setVisibility(View.GONE);

            } else {

                tv_other.setVisibility(View.VISIBLE);
                Paylistother.setVisibility(View.VISIBLE);
                mIsPayListFail = false;
            }
        } else {
            showFail();
        }

        Paylist.setDividerHeight(20);
        new PayListAdapter(Paylist, mPaylist.list_sms);
        new PayListAdapter(Paylistother, mPaylist.list_other);
        setListViewHeightBasedOnChildren(Paylist);
        setListViewHeightBasedOnChildren(Paylistother);

    }

    private boolean needUpdatePayInfo() {
        if (mIsPayOk) {
            return true;
        } else {
            return true;
        }
    }

    /**
     * 通知服务器获取充值信息
     */
    public void updatePayInfo() {
        showLoading();

        if (Userinfor.getUSER() != null && Userinfor.getUSER().length() >= 1) {
            if (valrifen == null) {
                valrifen = new Valrifen(this, BID, Userinfor.getUSER());

            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("carrier", userSelect == 1 ? "01" : (userSelect == 2 ? "03" : "00"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (userSelect == -1 ? !valrifen.getPayment(this) : !valrifen
                    .getPayment(this, obj.toString())) {
                showFail();
            }
        } else {
            register();
        }
    }

    private boolean issimok() {
        TelephonyManager iPhoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (iPhoneManager != null) {
            return true;
        }
        return false;
    }

    // ===========================新界面================================
    public static void setListViewHeightBasedOnChildren(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private final class PayListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final List<PayItem> myPayitems;

        PayListAdapter(ListView paylist, List<PayItem> payitems) {
            myPayitems = payitems;
            paylist.setAdapter(this);
            paylist.setOnItemClickListener(this);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pay_item, parent, false);

            final PayItem item = getItem(position);
            TextView textView = (TextView) view.findViewById(R.id.bookmark_item_text);
            textView.setVisibility(View.VISIBLE);

            textView.setText(item.name);

            ImageView imageView = (ImageView) view.findViewById(R.id.bookmark_item_percent);
            if (item.type.equals("valrifen")) {
                imageView.setVisibility(View.GONE);
                view.setBackgroundResource(R.drawable.pay_btn_smsbg);
                textView.setGravity(Gravity.CENTER);
            } else {
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                imageView.setVisibility(View.VISIBLE);

                if (getCount() == 1) {
                    view.setBackgroundResource(R.drawable.bookcity_list_bg);
                } else if (position == 0) {
                    view.setBackgroundResource(R.drawable.bookcity_list_bg1_addline);
                } else if (position == getCount() - 1) {
                    view.setBackgroundResource(R.drawable.bookcity_list_bg3);
                } else {
                    view.setBackgroundResource(R.drawable.bookcity_list_bg2_addline);
                }
            }

            return view;
        }

        public final boolean areAllItemsEnabled() {
            return true;
        }

        public final boolean isEnabled(int position) {
            return true;
        }

        public final long getItemId(int position) {
            return position;
        }

        public final PayItem getItem(int position) {
            return myPayitems.get(position);
        }

        public final int getCount() {
            return myPayitems.size();
        }

        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final PayItem item = getItem(position);
            if (!item.id.equals("loading")
                    && mTextView_tips.getText().toString().indexOf("正在载入") == -1
                    && mTextView_tips.getText().toString().indexOf("失败") == -1)
                valrifen.pay(item.id);
        }
    }

}
