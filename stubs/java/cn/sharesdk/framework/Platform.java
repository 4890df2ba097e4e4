// Stand-in for ShareSDK's Platform (cn.sharesdk.framework): sharing completes at once; showUser answers with the account the system properties sharesdk.<NAME>.userId/.userName/.userIcon/.token/.unionid give, and cancels where none is set.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_WEBPAGE = 1;

    private static final int ACTION_USER_INFO = 1;
    private static final int ACTION_SHARE = 2;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isClientValid() {
        return true;
    }

    public boolean isValid() {
        return db.getUserId() != null;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void removeAccount() {
        db.removeAccount();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
    }

    /**
     * The result is posted to the main thread and goes to the listener set by then, since
     * callers set it after calling share.
     */
    public void share(ShareParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    public void showUser(String account) {
        final String prefix = "sharesdk." + name + ".";
        String userId = System.getProperty(prefix + "userId");
        if (userId != null) {
            db.setAccount(userId, System.getProperty(prefix + "userName", userId),
                    System.getProperty(prefix + "userIcon", ""), System.getProperty(prefix + "token", "token-" + userId),
                    System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        }
        final boolean signedIn = userId != null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (signedIn) {
                    HashMap<String, Object> result = new HashMap<>();
                    String unionId = System.getProperty(prefix + "unionid");
                    if (unionId != null) {
                        result.put("unionid", unionId);
                    }
                    listener.onComplete(Platform.this, ACTION_USER_INFO, result);
                } else {
                    listener.onCancel(Platform.this, ACTION_USER_INFO);
                }
            }
        });
    }

    public static class ShareParams {

        private String title;
        private String titleUrl;
        private String text;
        private String imagePath;
        private String imageUrl;
        private String url;
        private String site;
        private String siteUrl;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
