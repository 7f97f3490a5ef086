package cn.com.aldavan.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Locale;

public class Tools {

    /**
     * Applies the locale to the app's resources and to the given context's, so the screens
     * opened from now on show that language.
     */
    @SuppressWarnings("deprecation")
    public static void setLanguage(Context context, Locale locale) {
        // Sets the JVM default as well, so Locale-dependent formatting follows the same language.
        Locale.setDefault(locale);
        // Both are updated because an activity context can hold its own Resources, separate from
        // the application's.
        for (Resources res : new Resources[]{context.getApplicationContext().getResources(), context.getResources()}) {
            Configuration config = res.getConfiguration();
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The drawable decoded as a bitmap of width x height.
     */
    public static Bitmap getIconBitmapR(Resources res, int resId, int width, int height) {
        // resId must decode as a bitmap. decodeResource returns null otherwise, and scaling a null
        // bitmap throws.
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
