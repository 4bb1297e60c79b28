/*
 * Receives the level chosen from a prompt; PayVerifyManager treats 1 as proceed.
 */
package com.jaltano.bn.verifyname;

/**
 * 玩家点击弹框提供接口*
 */
public interface LevelSelectListener {
    void onResult(int level);
}
