/*
 * Handles the two buttons of the verification hint dialog: the left one closes it, clears the
 * level and reports an exit, and the right one opens the verify dialog instead.
 */
package com.jaltano.bn.verifyname;

import com.jaltano.sdk.ui.widget.BnHintDialog;

    final class ClickListener implements BnHintDialog.OnClickListener {
        private VerifyNameManager2 manager;

        ClickListener(VerifyNameManager2 manager) {
            this.manager = manager;
        }

        @Override
        public void clickLeft() {
            manager.resetDialogs();
            manager.currentLevel = 0;
            if (manager.callback != null) {
                //关闭弹框，退出游戏
                manager.callback.onExit();
            }
        }

        @Override
        public void clickRight() {
            // 展示实名弹框
            manager.resetDialogs();
            // pendingInfo and currentLevel survive resetDialogs, which clears only the state and
            // the hint dialog.
            manager.showVerifyFragment(manager.pendingInfo, manager.currentLevel);
        }
    }
