// Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework): the signed-in account of one platform.
package cn.sharesdk.framework;

public class PlatformDb {

    private String userId;
    private String userName;
    private String userIcon;
    private String token;
    private long expiresTime;

    void setAccount(String userId, String userName, String userIcon, String token, long expiresTime) {
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
        this.token = token;
        this.expiresTime = expiresTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void removeAccount() {
        setAccount(null, null, null, null, 0);
    }
}
