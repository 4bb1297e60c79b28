/*
 * An invisible relay: it finishes at once and passes the launching intent's extras to
 * PluginSubject.
 */
package com.jaltano.bn.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PluginResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        finish();
        callResult(extras);
    }

    private void callResult(Bundle data) {

        PluginSubject.getInstance().onAction(data);
    }
}
