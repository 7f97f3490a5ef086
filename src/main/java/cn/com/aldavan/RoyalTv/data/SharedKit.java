/*
 * Static accessors over one private preferences file named "RoyalTv", one key per value. Setters
 * use commit, which writes before returning. Getters give a default when the key is missing: empty
 * text, 0 for the language position and -1 for the background.
 */
package cn.com.aldavan.RoyalTv.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: language, background and the activated account.
 */
public class SharedKit {

    private static final String NAME = "RoyalTv";
    private static final String LANGUAGE_NAME = "language_name";
    private static final String LANGUAGE_POS = "language_pos";
    private static final String BACKGROUND = "background";
    private static final String ACTIVATE_CODE = "activate_code";
    private static final String PACKAGE_ID = "package_id";
    private static final String MSG = "msg";

    /**
     * Android keeps one SharedPreferences object per file name in a process, so these repeated
     * lookups share one cache.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getLanguageName(Context context) {
        return sp(context).getString(LANGUAGE_NAME, "");
    }

    public static void setLanguageName(Context context, String name) {
        // commit blocks until written, so on the main thread each setter waits for the disk.
        sp(context).edit().putString(LANGUAGE_NAME, name).commit();
    }

    public static int getLanguagePos(Context context) {
        return sp(context).getInt(LANGUAGE_POS, 0);
    }

    public static void setLanguagePos(Context context, int pos) {
        sp(context).edit().putInt(LANGUAGE_POS, pos).commit();
    }

    public static int getBackground(Context context) {
        // Returns -1 when no background was saved.
        return sp(context).getInt(BACKGROUND, -1);
    }

    public static void setBackgroud(Context context, int resId) {
        sp(context).edit().putInt(BACKGROUND, resId).commit();
    }

    public static String getActivateCode(Context context) {
        return sp(context).getString(ACTIVATE_CODE, "");
    }

    public static void setActivateCode(Context context, String code) {
        // Filled by ActivateActivity with the trimmed code once the portal answers "200".
        sp(context).edit().putString(ACTIVATE_CODE, code).commit();
    }

    public static String getPackageId(Context context) {
        return sp(context).getString(PACKAGE_ID, "");
    }

    public static void setPackageId(Context context, String packageId) {
        sp(context).edit().putString(PACKAGE_ID, packageId).commit();
    }

    public static String getMsg(Context context) {
        return sp(context).getString(MSG, "");
    }

    public static void setMsg(Context context, String msg) {
        sp(context).edit().putString(MSG, msg).commit();
    }
}
