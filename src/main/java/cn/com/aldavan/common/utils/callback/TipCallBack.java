/*
 * Activity callbacks; switchTips receives the tag of each tab shown.
 */
package cn.com.aldavan.common.utils.callback;

public interface TipCallBack {
    void switchTips(String tag);
    void changeTipsVod(String id);
    void changeTipsLive(String id);
}
