// Stand-in for the Xiaomi game-center SDK (not served by any registry): pay callback.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
