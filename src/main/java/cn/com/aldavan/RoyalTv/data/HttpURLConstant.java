package cn.com.aldavan.RoyalTv.data;

/**
 * Every portal call goes to one address; its "p" parameter names the call. The address is the
 * system property "royaltv.portal", read on each call, with a loopback default.
 */
public class HttpURLConstant {

    public static final String PORTAL_PROPERTY = "royaltv.portal";

    /**
     * Reads the property on every call, so a change applies to the next request. With it unset,
     * the result is the loopback default followed by "/portal".
     */
    private static String getBaseUrl() {
        return System.getProperty(PORTAL_PROPERTY, "http://127.0.0.1:8080") + "/portal";
    }

    /**
     * All four calls return the same address.
     */
    public static String getUpdataAppInfo() {
        return getBaseUrl();
    }

    public static String getActivate() {
        return getBaseUrl();
    }

    public static String getChannelsList() {
        return getBaseUrl();
    }

    public static String getVodList() {
        return getBaseUrl();
    }
}
