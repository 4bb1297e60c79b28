/*
 * Holds process-wide SDK state in one eagerly created instance: the contexts and callbacks kept
 * for each flow, plus flags and numeric stages that other SDK code reads and writes. Public fields
 * are read and written directly. Private fields go through plain getters and setters that do no
 * checks, so any int or null value is accepted. Nothing here is synchronized, so threads get no
 * ordering guarantee from this class.
 */
package com.jaltano.sdk.utils;

import android.content.Context;

import com.jaltano.sdk.callback.InitCallBack;
import com.jaltano.sdk.callback.LoginCallBack;
import com.jaltano.sdk.callback.PayCallBack;

/**
 * SDK运行状态（进程内唯一）
 */
public class BnSdkStateManager {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final BnSdkStateManager instance = new BnSdkStateManager();

    public static BnSdkStateManager getInstance() {
        return instance;
    }

    private BnSdkStateManager() {
    }

    /**
     * One context slot for each flow; a slot keeps whatever was stored last until it is
     * overwritten.
     */
    public Context applicationContext;
    public Context initContext;
    public Context loginContext;
    public Context payContext;
    public Context exitContex;

    // 0:未初始化 1:已初始化 2:渠道登录已返回 3:二次验证成功
    public int lifeCycle = 0;
    public boolean loginlock = false;
    public InitCallBack mInitCallBack;
    public LoginCallBack loginCallBack;
    public PayCallBack payCallBack;
    // 最近一次的Activity生命周期
    public String sdkLifeCycle;
    public boolean isBackground = false;
    // 踢人检测 0:已关闭 1:已开始 2:已停止 3:重新开始
    public int kickState = 0;
    public boolean uploadStartResult = false;

    // 登录界面状态 0-5
    private int loginState = 0;
    // 登录接口返回类型
    private int loginResultType = -1;
    // 1:支付中
    private int buyState = 0;
    /**
     * Null until setBn_order_id is called; the setter stores the value without checking it.
     */
    private String bn_order_id;

    /**
     * Independent flags, all false until their setters run.
     */
    private boolean gdt;
    private boolean uc;
    private boolean ks;
    private boolean bd;
    private boolean touTiao;
    private boolean touTiaoApi;

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    /**
     * The getter and setter have different names, but both use loginResultType, which stays -1
     * until it is set.
     */
    public int getLoginHttpResultType() {
        return loginResultType;
    }

    public void setLoginResultType(int loginResultType) {
        this.loginResultType = loginResultType;
    }

    public int getBuyState() {
        return buyState;
    }

    public void setBuyState(int buyState) {
        this.buyState = buyState;
    }

    public String getBn_order_id() {
        return bn_order_id;
    }

    public void setBn_order_id(String bn_order_id) {
        this.bn_order_id = bn_order_id;
    }

    public boolean getGdt() {
        return gdt;
    }

    public void setGdt(boolean gdt) {
        this.gdt = gdt;
    }

    public boolean getUc() {
        return uc;
    }

    public void setUc(boolean uc) {
        this.uc = uc;
    }

    public boolean getKs() {
        return ks;
    }

    public void setKs(boolean ks) {
        this.ks = ks;
    }

    public boolean getBd() {
        return bd;
    }

    public void setBd(boolean bd) {
        this.bd = bd;
    }

    public boolean getTouTiao() {
        return touTiao;
    }

    public void setTouTiao(boolean touTiao) {
        this.touTiao = touTiao;
    }

    public boolean isTouTiaoApi() {
        return touTiaoApi;
    }

    public void setTouTiaoApi(boolean touTiaoApi) {
        this.touTiaoApi = touTiaoApi;
    }
}
