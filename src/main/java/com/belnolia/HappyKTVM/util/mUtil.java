/*
 * Saves and reads settings in a private SharedPreferences file named after the package, so every
 * call shares one file. Ints are written as strings, and the int loader falls back to parsing
 * them.
 */
package com.belnolia.HappyKTVM.util;

import android.content.Context;
import android.content.SharedPreferences;

public class mUtil {

    public static void m_SpSave(Context context, String key, String value) {

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(key, value);
        // commit writes synchronously, so the value is persisted when the method returns.
        ed.commit();
    }

    public static void m_SpSave(Context context, String key, int value) {

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // The value is stored as decimal text, e.g. 42 becomes "42", so reading it back takes the
        // string path of the int loader.
        ed.putString(key, String.valueOf(value));
        ed.commit();
    }

    public static String m_SpLoad(Context context, String key, String default_value) {

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sp.getString(key, default_value);
    }

    public static int m_SpLoad(Context context, String key, int default_value) {

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        try {
            return sp.getInt(key, default_value);
        } catch (ClassCastException e) {
            // the int overload of m_SpSave stores the value as a string
            return Integer.parseInt(sp.getString(key, String.valueOf(default_value)));
        }
    }
}
