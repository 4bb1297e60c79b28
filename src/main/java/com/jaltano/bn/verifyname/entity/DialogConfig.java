/*
 * Plain holder of dialog text, style and icon resource ids and a Context, filled by direct field
 * assignment.
 */
package com.jaltano.bn.verifyname.entity;

import android.content.Context;

public final class DialogConfig {

    public CharSequence title;

    public String content;

    public String negativeText;

    public String positiveText;

    public String hint;

    public int styleRes;

    public int iconRes;

    public Context context;

    private boolean cancelable;
}
