/*
 * Lazily created singleton in which VERSION is a public field and the other values go through
 * setters. The language arrays stay null until setCountrys and setCountryCodes load them from
 * resources.
 */
package cn.com.aldavan.RoyalTv.config;

import android.content.Context;

import cn.com.aldavan.RoyalTv.R;

/**
 * Process-wide settings filled at application start: the customer VERSION (1 RoyalTv, 2 beartv,
 * 3 vs), the device type, the tab modules and the language lists.
 */
public class Config {

    private static Config instance;

    public int VERSION = 1;
    private String deviceType;
    /**
     * These are the default tabs until setModuleConfig replaces them.
     */
    private ModuleConfig moduleConfig = new ModuleConfig();
    private String[] countrys;
    private String[] countryCodes;

    /**
     * synchronized so two first calls at once still create a single instance.
     */
    public static synchronized Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    public String getCustomer(int version) {
        switch (version) {
            case 2:
                return "beartv";
            case 3:
                return "vs";
            // Version 1 and every unknown number, such as 0 or 4, map to "RoyalTv".
            default:
                return "RoyalTv";
        }
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public ModuleConfig getModuleConfig() {
        return moduleConfig;
    }

    public void setModuleConfig(ModuleConfig moduleConfig) {
        this.moduleConfig = moduleConfig;
    }

    /**
     * Loaded on each call from the resources of the given context, so the text follows that
     * context's configuration.
     */
    public void setCountrys(Context context) {
        countrys = context.getResources().getStringArray(R.array.countrys);
    }

    public String[] getCountrys() {
        return countrys;
    }

    public void setCountryCodes(Context context) {
        countryCodes = context.getResources().getStringArray(R.array.countrys_code);
    }

    public String[] getCountryCodes() {
        return countryCodes;
    }
}
