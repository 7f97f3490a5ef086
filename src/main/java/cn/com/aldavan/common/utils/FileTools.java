package cn.com.aldavan.common.utils;

import android.content.Context;

import java.io.File;

public class FileTools {

    /**
     * Where the downloaded update package goes, in the app's own files folder.
     */
    public static String getFilePath(Context context) {
        // Always the same fixed name, so every update package uses one path.
        return new File(context.getFilesDir(), "RoyalTv.apk").getAbsolutePath();
    }
}
