/*
 * Callbacks for a numeric outcome of the real-name screen, or for its cancellation.
 */
package com.jaltano.bn.ui;

/**
 * 实名认证界面的结果：onResult(1)认证成功，onResult(2)认证失败，onCancelled()取消
 */
public interface ResultListener {

    void onResult(int result);

    void onCancelled();
}
