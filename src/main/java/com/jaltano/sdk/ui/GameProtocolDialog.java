/*
 * Shows a protocol dialog whose view is a GameProtocolView built in code, and reports back through
 * a LoginCallBack held in a static field. create() reads a protocol text asset. When that text is
 * empty, it finishes the callback at once, sets the preference flag and returns null, so callers
 * must check for null before showing. Otherwise the dialog sets the same flag on each start, asks
 * the view to load its data, refreshes the window on configuration changes and finishes the
 * callback with a close message on dismiss.
 */
package com.jaltano.sdk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.jaltano.sdk.callback.LoginCallBack;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.widget.GameProtocolView;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.channel.utils.SharePreUtils;

/**
 * 游戏协议弹窗
 */
public final class GameProtocolDialog extends BaseDialogFragment {
    private GameProtocolView protocolView;
    /**
     * Preference key set to true both when there is no protocol file and on every onStart, so it
     * becomes true in either case.
     */
    public static String showProtocolKey = "is_show_game_protocol";
    /**
     * Static, so the callback from the latest create() call is the one onDismiss reports to, for
     * any instance.
     */
    private static LoginCallBack loginCallBack;

    /**
     * 未内置协议文件时直接回调并返回null
     */
    public static GameProtocolDialog create(Context context, LoginCallBack callBack) {
        BnLog.d("GameProtocolView", "GameProtocolView start");
        loginCallBack = callBack;
        String protocolText = SdkManager.getInstance().readAssetsTxt(context, "yhsdk/config/yh_hide_protocol.txt");
        if (TextUtils.isEmpty(protocolText)) {
            BnLog.d("GameProtocolView", "GameProtocolView show fail, no protocol file");
            loginCallBack.finish("", "", 0, "不需要打开");
            SharePreUtils.putBoolean(showProtocolKey, true);
            return null;
        }
        Bundle bundle = new Bundle();
        GameProtocolDialog fragment = new GameProtocolDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected boolean isGetLayoutId() {
        return false;
    }

    @Override
    protected View setContentView() {
        protocolView = new GameProtocolView(getActivity(), this);
        return protocolView;
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        SharePreUtils.putBoolean(showProtocolKey, true);
        if (protocolView != null){
            protocolView.initData();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (protocolView != null) {
            protocolView.updateWindow();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (loginCallBack != null){
            loginCallBack.finish("", "", 0, "关闭");
        }
    }
}
