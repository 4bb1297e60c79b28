/*
 * Contract between the login controller and its screens: reporting login and fast-enter results,
 * closing, switching fragments with SHOW_ENTER or SHOW_BACK animations, plus nested callbacks for
 * generic action results and verification-code countdowns.
 */
package com.jaltano.bn.login.ui;

import com.jaltano.sdk.entity.SqlDataEntity;

public interface ILoginView {
    int SHOW_ENTER = 0;
    int SHOW_BACK = 1;

    void LoginResult(SqlDataEntity sqlDataEntity, int result, String msg);

    void fastEnterResult(SqlDataEntity sqlDataEntity, int result, String msg);

    void close();

    void showFragment(String currentFragmentTag, int animType);

    interface ResultCallback {
        void onResult(String action, int result, String msg);
    }

    interface CountdownCallback {
        void onCountdown(int result);
    }
}
