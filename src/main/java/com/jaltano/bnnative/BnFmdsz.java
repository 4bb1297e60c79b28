/*
 * Class initialization loads library ibnfmdsz, which must supply the native ulRole implementation.
 */
package com.jaltano.bnnative;

import android.content.Context;

public class BnFmdsz {

    static {
        System.loadLibrary("ibnfmdsz");
    }

    public BnFmdsz() {
    }

    public native String ulRole(Context context, String role, String serverId, String roleName, String roleLevel);
}
