/*
 * Forwards the activity's creation and each new intent to the BnWXEntryActivity obtained for this
 * activity, passing false on create.
 */
package com.jaltano.h5game.demo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jaltano.bn.bnwxapi.BnWXEntryActivity;

/**
 * 微信回调入口（应用包名.wxapi.WXEntryActivity），交给 BnWXEntryActivity 处理
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BnWXEntryActivity.getInstance(this).onCreate(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // onNewIntent runs when this activity instance is reused, so later deliveries also reach
        // the handler.
        super.onNewIntent(intent);
        BnWXEntryActivity.getInstance(this).onNewIntent(intent);
    }
}
