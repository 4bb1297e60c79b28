/*
 * Lets the login container ask each page for its tag, whether it consumes a key press, and the
 * Fragment to show.
 */
package com.jaltano.bn.login.ui;

import android.app.Fragment;
import android.view.KeyEvent;

/**
 * 登录界面容器中的页面
 */
public interface BnLoginBaseFragment {

    String getFragmentTag();

    /**
     * 返回true时页面自己处理了按键，容器不再返回上一页面
     */
    boolean getInterceptKey(int keyCode, KeyEvent event);

    Fragment getMyFragment();
}
