/*
 * Mutable request holder: prompt title, message and tip, request code, extra string, real name,
 * Context and a ChildProtectListener.
 */
package com.jaltano.bn.verifyname.entity;

import android.content.Context;

import com.jaltano.bn.verifyname.ChildProtectDialogManager;

public final class VerifyRequest {

    public CharSequence title;

    public String message;

    public String tip;

    public int requestCode;

    public String extra;

    public String realName;

    public Context context;

    public ChildProtectDialogManager.ChildProtectListener callback;
}
