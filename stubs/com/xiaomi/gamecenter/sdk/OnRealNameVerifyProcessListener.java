// Stand-in for the Xiaomi game-center SDK (not served by any registry): real-name verification callback.
package com.xiaomi.gamecenter.sdk;

public interface OnRealNameVerifyProcessListener {
    void onSuccess();

    void closeProgress();

    void onFailure();
}
