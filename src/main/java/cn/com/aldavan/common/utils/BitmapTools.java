/*
 * Decodes a drawable resource into a new BitmapDrawable that uses the given resources for its
 * density.
 */
package cn.com.aldavan.common.utils;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapTools {

    /**
     * The drawable resource decoded as a bitmap.
     */
    public static Drawable getBitMap(Resources res, int resId) {
        return new BitmapDrawable(res, BitmapFactory.decodeResource(res, resId));
    }
}
