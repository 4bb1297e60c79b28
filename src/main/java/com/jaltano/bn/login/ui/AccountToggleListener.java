/*
 * Shows or hides the host fragment's saved-account list when the account text is tapped, flipping
 * the shared dropdownState between 0 (list hidden, arrow down) and 1 (list shown, arrow up).
 */
package com.jaltano.bn.login.ui;

import android.view.View;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.UIManager;

final class AccountToggleListener implements android.view.View.OnClickListener {
    private UserLoginFragment host;

    AccountToggleListener(UserLoginFragment userLoginFragment) {
        this.host = userLoginFragment;
    }

    @Override
    public final void onClick(View v) {
        //点击切换账号和收起
        if (host.dropdownState == 0) {
            //显示账号列表
            host.dropdownArrow.setImageResource(UIManager.getDrawable(host.getActivity(), BnR.Drawable.arrowUp));
            host.accountList.setVisibility(View.VISIBLE);
            // The fragment's back-key handler and row selection also read or reset this flag, so
            // it must keep matching the list's visibility.
            host.dropdownState = 1;
        } else {
            //账号列表收起
            host.dropdownArrow.setImageResource(UIManager.getDrawable(host.getActivity(), BnR.Drawable.arrowDown));
            host.accountList.setVisibility(View.GONE);
            host.dropdownState = 0;
        }
    }
}
