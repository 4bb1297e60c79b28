/*
 * Holds one error report's fields as strings, all starting empty, with chainable setters so a
 * record can be built in one expression. CrashCatchingSDK keeps one instance as its stored init
 * configuration and builds a fresh one for each single event. ProtobufUtils turns a record into
 * the encoded query string that is sent. The two nested classes list the values used for the event
 * and bis fields.
 */
package com.jaltano.nativecrashcatching.entity;

import java.io.Serializable;

/**
 * 异常上报的数据类
 */
public class CrashInitData implements Serializable {
    /**
     * Every field defaults to "" rather than null, so the SDK's TextUtils.isEmpty checks treat
     * unset and blank the same way. A setter given null still stores null.
     */
    private String bis = "";//上报方式 GNFX GNapp HWAPP
    private String event = "";
    private String appId = "";
    private String sdkv = "";
    /**
     * The SDK fills gv, osv, dn and pname from the APK and device during init when they are left
     * empty. The custom upload overload always overwrites them.
     */
    private String gv= "";
    private String msg = "";
    private String uid = "";
    private String pname = "";
    private String cls = "";
    private String osv = "";
    private String ch = "";
    private String dn = "";
    /**
     * When the SDK sets ts, it holds whole seconds since the epoch as a decimal string.
     */
    private String ts = "";
    private String doMain = "";

    /**
     * Returns a new object on every call, not a shared one, so records built from it never change
     * the stored init data.
     */
    public static CrashInitData getInstance(){
        return new CrashInitData();
    }

    public String getBis() {
        return bis;
    }

    /**
     * Each setter returns this, which is what lets CrashCatchingSDK chain setEvent(...).setCh(...)
     * and the rest in one expression.
     */
    public CrashInitData setBis(String bis) {
        this.bis = bis;
        return this;
    }

    public String getEvent() {
        return event;
    }

    public CrashInitData setEvent(String event) {
        this.event = event;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public CrashInitData setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getSdkv() {
        return sdkv;
    }

    public CrashInitData setSdkv(String sdkv) {
        this.sdkv = sdkv;
        return this;
    }

    public String getGv() {
        return gv;
    }

    public CrashInitData setGv(String gv) {
        this.gv = gv;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public CrashInitData setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public CrashInitData setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getPname() {
        return pname;
    }

    public CrashInitData setPname(String pname) {
        this.pname = pname;
        return this;
    }

    public String getCls() {
        return cls;
    }

    public CrashInitData setCls(String cls) {
        this.cls = cls;
        return this;
    }

    public String getOsv() {
        return osv;
    }

    public CrashInitData setOsv(String osv) {
        this.osv = osv;
        return this;
    }

    public String getCh() {
        return ch;
    }

    public CrashInitData setCh(String ch) {
        this.ch = ch;
        return this;
    }

    public String getDn() {
        return dn;
    }

    public CrashInitData setDn(String dn) {
        this.dn = dn;
        return this;
    }

    public String getTs() {
        return ts;
    }

    public CrashInitData setTs(String ts) {
        this.ts = ts;
        return this;
    }

    public String getDoMain() {
        return doMain;
    }

    public CrashInitData setDoMain(String doMain) {
        this.doMain = doMain;
        return this;
    }

    @Override
    public String toString() {
        // Prints msg and uid in full, so logging a record writes out the whole message text.
        return "CrashInitData{" +
                "bis='" + bis + '\'' +
                ", event='" + event + '\'' +
                ", appId='" + appId + '\'' +
                ", sdkv='" + sdkv + '\'' +
                ", gv='" + gv + '\'' +
                ", msg='" + msg + '\'' +
                ", uid='" + uid + '\'' +
                ", pname='" + pname + '\'' +
                ", cls='" + cls + '\'' +
                ", osv='" + osv + '\'' +
                ", ch='" + ch + '\'' +
                ", dn='" + dn + '\'' +
                ", ts='" + ts + '\'' +
                ", doMain='" + doMain + '\'' +
                '}';
    }

    /**
     * Values for the event field. The SDK passes event through as given and does not compare it
     * against these.
     */
    public static class eventType {
        public static final String AERR = "err";
        public static final String AIAPERR = "aiaperr";
        public static final String CRASHERR = "crasherr";
    }

    /**
     * Lowercase values for bis. At init the SDK only requires bis to be non-empty and does not
     * match it against this list.
     */
    public static class bisType{
        public static final String GNFX = "gnfx";
        public static final String GNapp = "gnapp";
        public static final String HWAPP = "hwapp";
    }
}
