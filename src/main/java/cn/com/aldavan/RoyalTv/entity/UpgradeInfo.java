/*
 * Holds one upgrade-check reply as four strings that Gson fills from the JSON keys named in the
 * SerializedName annotations, not from the field names. The setters and getters read and write
 * those fields directly, and toString prints all four.
 */
package cn.com.aldavan.RoyalTv.entity;

import com.google.gson.annotations.SerializedName;

public class UpgradeInfo {
    /**
     * The JSON key contains a space, so this annotation is the only way it maps onto the field.
     */
    @SerializedName("Msg ID")
    private String msgId;
    @SerializedName("Status")
    private String status;
    @SerializedName("Msg")
    private String msg;
    @SerializedName("Link")
    private String link;

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMsgId() {
       return msgId;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        return "UpgradeInfo{" +
                "msgId='" + msgId + '\'' +
                ", status='" + status + '\'' +
                ", msg='" + msg + '\'' +
                ", link='" + link + '\'' +
                '}';
    }
}
