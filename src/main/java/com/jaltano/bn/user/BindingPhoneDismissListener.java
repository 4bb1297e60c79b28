/*
 * Resumes the post-login task queue when the bind-phone dialog ends, so a finished dialog and a
 * closed one both move on to the next queued task.
 */
package com.jaltano.bn.user;

import com.jaltano.sdk.ui.OnBindingPhoneDismissListener;

final class BindingPhoneDismissListener implements OnBindingPhoneDismissListener {

    private UserInfoManager owner;

    BindingPhoneDismissListener(UserInfoManager owner) {
        this.owner = owner;
    }

    @Override
    public void finish() {
        UserInfoManager.CallbackQueue.runLast();
    }

    @Override
    public void close() {
        UserInfoManager.CallbackQueue.runLast();
    }
}
