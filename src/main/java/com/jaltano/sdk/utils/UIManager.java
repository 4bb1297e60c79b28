/*
 * Each method asks Resources.getIdentifier for one resource type (id, drawable, layout, color,
 * style, array) in the context's own package. The methods differ only in the type string, and each
 * one needs a non-null context.
 */
package com.jaltano.sdk.utils;

import android.content.Context;

/**
 * Turns a resource name (see BnR) into its id in the app's own package; 0 when there is none.
 */
public class UIManager {

    public static int getID(Context context, String name) {
        // The name is the bare entry name; with the type and package it forms package:type/entry.
        // A lookup by name costs more than a compiled R constant.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getColor(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getStyle(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getArray(Context context, String name) {
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }
}
