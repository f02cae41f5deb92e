/*
 * Talks to a payment client package: it checks that the package is installed and binds to its
 * service by action. A background thread waits on a shared lock until the connection arrives,
 * sends a JSON request carrying the merchant and user ids, and posts the reply to a listener on
 * the caller's thread. pay then opens the client's activity for a result, passing the last request
 * JSON and either pay data or a pay id. The ServiceConnection and the worker thread share the
 * valrifen field and the lock.
 */
package com.valrifen.valrifen_lib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;

import cn.velvinor.valrifen_apk.IPay;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Valrifen {

    /**
     * Request code for startActivityForResult; the activity's result handler must match it.
     */
    public static final int PAY_REQCODE = 10664321;
    static String 						   PAY_PACKAGE_NAME = "cn.velvinor.valrifen_apk";
    static String 						   PAY_ACTIVITY_NAME = "cn.velvinor.valrifen_apk.ValrifenActivity";
    Activity                     activity;
    String 									     merchant_id;
    String 											 user_id;
    /**
     * Monitor shared by onServiceConnected and the worker thread; the worker waits on it until the
     * connection sets valrifen and notifies.
     */
    Integer 										 lock    = 0;
    String 											 jsonparam;

    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (lock) {
                valrifen = IPay.Stub.asInterface(service);
                System.out.println("onServiceConnected");
                lock.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            valrifen= null;
            System.out.println("onServiceDisconnected");
        }
    };

    IPay valrifen;
    ValrifenListener listener;


    public Valrifen(Activity activity, String merchant_id, String user_id) {
        this.activity = activity;
        this.merchant_id = merchant_id;
        this.user_id = user_id;
        // Replaces the static package name with the host app's own package, so the install check,
        // the binding and the pay activity all target that package; being static, this affects
        // every instance.
        PAY_PACKAGE_NAME = activity.getPackageName();
    }

    /**
     * 绑定服务
     */
    private boolean bindService() {
        Intent intent = new Intent();
        intent.setAction("com.valrifen.singlebook.service");
        intent.setPackage(PAY_PACKAGE_NAME);
        // True only means binding was requested; valrifen is set later, in onServiceConnected.
        return activity.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        System.out.println("unbindService");
        activity.unbindService(conn);
        valrifen= null;

    }

    private boolean isClientExist() {
        boolean result = false;
        final PackageManager packageManager = activity.getPackageManager();
        // Scans all installed packages for a case-insensitive name match and returns false when
        // none matches.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            PackageInfo pI = pinfo.get(i);
            String pn = pI.packageName;
            if(pn.equalsIgnoreCase(PAY_PACKAGE_NAME)){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 跨进程调用获取支付方式
     * @param listener 回调函数，接收支付服务返回的结果（出错时为null）
     * @param json json格式参数，会附加 merchant_id 和 user_id；为null时只包含这两项
     * @return  是否能够支付。false：未安装支付客户端或无法绑定其服务；true：已安装支付客户端，开始获取付费方式；
     */
    public boolean getPayment(ValrifenListener listener,final String json) {
        this.listener = listener;
        if(!isClientExist()){
            return false;
        }
        // Created on the calling thread, so results are posted back to it; that thread needs a
        // Looper, such as the UI thread.
        final Handler  handler = new Handler();
        System.out.println("getPayment()");
        if(valrifen==null){
            if(!bindService()){
                return false;
            }
        }
        Thread t = new Thread(){
            public void run() {
                try {
                    synchronized (lock) {
                        // Checking under the lock lets a connection that arrived before this
                        // thread ran be used without waiting; otherwise the thread waits for the
                        // notify.
                        if (valrifen==null) {
                            lock.wait();
                        }
                    }
                    JSONObject job ;
                    if(json!=null){
                        job = new JSONObject(json);
                    }else{
                        job = new JSONObject();
                    }
                    // The ids are added to the caller's JSON and replace any keys of the same
                    // name.
                    job.put("merchant_id",merchant_id);
                    job.put("user_id", user_id);
                    // Stored so that a later pay call sends the same parameters.
                    jsonparam = job.toString();
                    final String s = valrifen.getPayment(jsonparam);
                    // Unbinds right after the single remote call, so each getPayment binds again.
                    unbindService();
                    if(listener!=null){
                        System.out.println("handler:" + String.valueOf(handler));
                        handler.post(new Runnable(){
                            @Override
                            public void run() {
                                listener.onResult(s);
                            }
                        });

                    }
                } catch (Exception e) {
                    // Any failure, such as invalid json or a remote error, unbinds if still
                    // connected and reports null to the listener.
                    e.printStackTrace();
                    if(valrifen!=null){
                        unbindService();
                    }
                    if(listener!=null){
                        handler.post(new Runnable(){
                            @Override
                            public void run() {
                                listener.onResult(null);
                            }
                        });
                    }
                }
            };
        };
        t.start();
        return true;
    }

    /**
     * 跨进程调用获取支付方式
     * @param listener 回调函数，接收支付服务返回的结果（出错时为null）
     * @return  是否能够支付。false：未安装支付客户端或无法绑定其服务；true：已安装支付客户端，开始获取付费方式；
     */
    public boolean getPayment(ValrifenListener listener) {
        return getPayment(listener,null);
    }

    /**
     * 跳转至支付页面
     * @param payId 支付id，或json格式的支付数据
     * @return	 是否能够支付。false：未安装支付客户端；true：已安装支付客户端，已打开支付页面；
     */
    public boolean pay(final String payId) {
        if(!isClientExist()){
            return false;
        }
        Intent i = new Intent();
        i.setClassName(PAY_PACKAGE_NAME, PAY_ACTIVITY_NAME);
        String param ;
        // Reuses the parameters from the last getPayment if there was one; otherwise builds them
        // from the ids alone.
        if (jsonparam == null) {
            JSONObject job = new JSONObject();
            try {
                job.put("merchant_id", merchant_id);
                job.put("user_id", user_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            param = job.toString();
        }else{
            param = jsonparam;
        }
        i.putExtra("param", param);
        boolean isPayData = true;
        // payId counts as pay data only if it parses as a JSON object; anything else, for example
        // 12345, is sent as pay_id.
        try {
            new JSONObject(payId);
        } catch (JSONException e) {
            isPayData=false;
        }
        if(isPayData){
            i.putExtra("pay_data", payId);
        }else{
            i.putExtra("pay_id", payId);
        }
        activity.startActivityForResult(i, PAY_REQCODE);
        return true;
    }

    public static abstract interface ValrifenListener {
        public abstract void onResult(String value);
    }

}
