/*
 * Holds an account number and three strings, status, message and package_id, with plain setters,
 * getters and a toString that prints all four. It has no annotations, so any reflective JSON
 * mapping must use the field names exactly as written.
 */
package cn.com.aldavan.RoyalTv.entity;

public class UserInfo {
    /**
     * An int, so it reads 0 when never set, while the String fields read null.
     */
    private int account;
    private String status;
    private String message;
    private String package_id;

    public void setAccount(int account) {
        this.account = account;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public int getAccount() {
       return account;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getPackage_id() {
        return package_id;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "account=" + account +
                ", status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", package_id='" + package_id + '\'' +
                '}';
    }
}
