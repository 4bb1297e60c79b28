/*
 * Single-method listener reporting a result code together with way, name and card strings.
 */
package com.jaltano.sdk.callback;

/**
 * 游戏自定义实名回调
 *
 */
public interface OnCpRealNameListener {

    void onResult(int resultCode, String way, String name, String card);
}
