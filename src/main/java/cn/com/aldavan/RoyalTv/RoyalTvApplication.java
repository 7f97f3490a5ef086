/*
 * Application subclass that publishes itself as a static singleton and tracks registered
 * activities so they can be finished together before the process exits. On creation it seeds
 * default language and background preferences, starts logging and crash handling, opens the
 * database, raises HTTP timeouts, and configures the shared Config from manifest metadata flags.
 */
package cn.com.aldavan.RoyalTv;

import android.app.Activity;
import android.app.Application;

import cn.com.aldavan.RoyalTv.config.BeartvConfig;
import cn.com.aldavan.RoyalTv.config.Config;
import cn.com.aldavan.RoyalTv.data.SharedKit;
import cn.com.aldavan.RoyalTv.sql.DBManager;
import cn.com.aldavan.common.utils.PhoneInfoTools;
import cn.com.aldavan.common.utils.exception.CrashHandler;

import com.socks.library.KLog;
import com.squareup.okhttp.OkHttpClient;
import com.zhy.http.okhttp.OkHttpClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RoyalTvApplication extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    private static RoyalTvApplication instance;
    /**
     * Duplicates are kept because add does not check; only finishActivity removes entries.
     */
    private List<Activity> activities = new ArrayList<Activity>();
    public static RoyalTvApplication getInstance() {
        return instance;
    }
    public Map<String, List> columnMap = new HashMap<String, List>();



    /**
     * 添加Activity窗口
     */
    public void addActivity(Activity activity) {
        if (null != activity) {
            activities.add(activity);
        }
    }

    /**
     * 结束指定Activity
     */
    public void finishActivity(Activity activity) {
        if (null != activity) {
            activities.remove(activity);
            activity.finish();
        }
    }

    /**
     * 程序退出
     */
    public void exit() {
        // Finishes every activity still registered, then ends the process without clearing the
        // list.
        for (Activity activity : activities) {
            if (null != activity) {
                activity.finish();
            }
        }
        System.exit(0);
    }

    @Override
    public void onCreate() {
        // An empty stored name means no language was chosen yet, so English at position 0 becomes
        // the default; this runs before super.onCreate.
        if (SharedKit.getLanguageName(getApplicationContext()).equals("")){
            SharedKit.setLanguageName(getApplicationContext(), Locale.ENGLISH.getLanguage());
            SharedKit.setLanguagePos(getApplicationContext(), 0);
        }

        super.onCreate();

        instance = this;

        KLog.init(true);

        CrashHandler.getInstance().init(getApplicationContext());

        DBManager.getInstance(getApplicationContext());

        // A stored value of -1 means no background has been saved, so main_bg5 is stored as the
        // default.
        if (SharedKit.getBackground(getApplicationContext()) == -1){
            SharedKit.setBackgroud(getApplicationContext(), R.drawable.main_bg5);
        }

        OkHttpClient okHttpClient = OkHttpClientManager.getInstance().getOkHttpClient();
        // 100000 ms gives a 100-second limit for both connecting and reading.
        okHttpClient.setConnectTimeout(100000, TimeUnit.MILLISECONDS);
        okHttpClient.setReadTimeout(100000, TimeUnit.MILLISECONDS);


        String ctm = PhoneInfoTools.getAppMetaData(getApplicationContext(), "CUSTOMER_FLAG");
        String dtm = PhoneInfoTools.getAppMetaData(getApplicationContext(), "DEVICE_FLAG");
        Config.getInstance().setDeviceType(dtm);
        KLog.i("ddddd = " + Config.getInstance().getDeviceType());

        // "beartv" sets VERSION 2 and installs BeartvConfig, "vs" sets VERSION 3, and any other
        // flag leaves both unchanged.
        if (ctm.equals("beartv")){
            Config.getInstance().VERSION = 2;
            Config.getInstance().setModuleConfig(new BeartvConfig());
        } else if (ctm.equals("vs")){
            Config.getInstance().VERSION = 3;
        }

        Config.getInstance().setCountrys(getApplicationContext());
        Config.getInstance().setCountryCodes(getApplicationContext());
    }
}
