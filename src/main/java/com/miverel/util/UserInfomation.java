/*
 * Keeps the user's account settings in ZLConfig through one process-wide instance. Each getter
 * reads the config and each setter writes through to it. The group name is built from the stored
 * SIM id, so the current SIMID decides whose values are seen. The instance fields only mirror the
 * last value read or written.
 */
package com.miverel.util;

import com.miverel.reader.zlibrary.core.config.ZLConfig;

public class UserInfomation {
    private String imei;
    private String userid;
    private String userpass;
    private boolean issavepass;
    private boolean issetpassword;
    private String userkey;
    private String simid;
    private final String version="999000021";
    private final String yinid = "1096";

    private static UserInfomation ourInstance = new UserInfomation();
    private static ZLConfig config = ZLConfig.Instance();

    public static UserInfomation getInstance() {
        return ourInstance;
    }

    private UserInfomation() {
    }

    public String getImei() {

        // Returns an empty string when nothing is stored.
        imei   = config.getValue("UserInfomation_" + getSimid(), "IMEI", "");
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
        config.setValue("UserInfomation_" + getSimid(), "IMEI", this.imei);
    }

    /**
     * The SIM id lives in the fixed group "UserInfomation", so it can be read before the per-SIM
     * group name is known.
     */
    public String getSimid() {
        simid  = config.getValue("UserInfomation", "SIMID", "");
        return simid;
    }

    /**
     * A new SIM id moves every other getter and setter to a different group, so set it before
     * storing values for that SIM.
     */
    public void setSimid(String simid) {
        this.simid = simid;
        config.setValue("UserInfomation", "SIMID", this.simid);
    }

    public String getUserid() {
        userid  = config.getValue("UserInfomation_" + getSimid(), "USERID", "");
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
        config.setValue("UserInfomation_" + getSimid(), "USERID", this.userid);

    }

    public String getUserpass() {
        userpass  = config.getValue("UserInfomation_" + getSimid(), "USERPASS", "");
        return userpass;
    }

    public void setUserpass(String userpass) {
        this.userpass = userpass;
        config.setValue("UserInfomation_" + getSimid(), "USERPASS", this.userpass);
    }

    public boolean isIssavepass() {
        // Stored as the strings "true" and "false"; any other value, including a missing one,
        // reads as false.
        issavepass  = config.getValue("UserInfomation_" + getSimid(), "ISSAVEPASS", "").equals("true")?true:false;
        return issavepass;
    }

    public void setIssavepass(boolean issavepass) {
        this.issavepass = issavepass;
        config.setValue("UserInfomation_" + getSimid(), "ISSAVEPASS", issavepass?"true":"false");
    }

    public boolean getIssetpassword() {
        issetpassword  = config.getValue("UserInfomation_" + getSimid(), "ISSETPASS", "").equals("true")?true:false;
        return issetpassword;
    }

    public void setIssetpassword(boolean issetpassword) {
        this.issetpassword = issetpassword;
        config.setValue("UserInfomation_" + getSimid(), "ISSETPASS", issetpassword?"true":"false");
    }

    public String getUserkey() {
        userkey  = config.getValue("UserInfomation_" + getSimid(), "USERKEY", "");
        return userkey;
    }

    public void setUserkey(String userkey) {
        this.userkey = userkey;
    config.setValue("UserInfomation_" + getSimid(), "USERKEY", this.userkey);
    }

    public String getVersion() {
        return version;
    }

    public String getYinid() {
        return yinid;
    }
}
