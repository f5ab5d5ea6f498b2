// Stand-in for ShareSDK (Mob's own repository): a sign-in/share platform. There is no WeChat or QQ
// here, so the stand-in answers for it: showUser signs in an account built from the platform name
// and an id generated for it once per run, and share reports the share as done. The answers reach
// the listener on the main thread.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Platform {

    public static final int SHARE_IMAGE = 2;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    /** What to share. */
    public static class ShareParams {
        private Bitmap imageData;
        private int shareType;

        public Bitmap getImageData() {
            return imageData;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The account id each platform signs in with during this run. */
    private static final Map<String, String> ACCOUNT_IDS = new ConcurrentHashMap<>();

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    /** true: sign in through a web page instead of the platform's app. */
    public void SSOSetting(boolean disable) {
        ssoDisabled = disable;
    }

    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    /** Signs in (account == null: the signed-in user) and answers with the account's details. */
    public void showUser(String account) {
        String id = ACCOUNT_IDS.computeIfAbsent(getName(),
                name -> UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        db.put("userID", getName().toLowerCase(Locale.ROOT) + "_" + id);
        db.put("openid", id);
        db.put("nickname", getName() + "_" + id.substring(0, 6));
        db.put("icon", "");
        HashMap<String, Object> res = new HashMap<>();
        res.put("openid", id);
        res.put("nickname", db.getUserName());
        MAIN.post(() -> {
            if (listener != null) {
                listener.onComplete(this, ACTION_USER_INFOR, res);
            }
        });
    }

    public void share(ShareParams params) {
        MAIN.post(() -> {
            if (listener != null) {
                listener.onComplete(this, ACTION_SHARE, new HashMap<>());
            }
        });
    }
}
