/*
 * Hooks that BnHttpHelper calls when a request starts, succeeds or finally fails.
 */
package com.jaltano.sdk.network;

public interface HttpViewListener {

    void start();

    void sucess();

    void fail();

}
