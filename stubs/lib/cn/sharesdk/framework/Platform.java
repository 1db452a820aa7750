// Stand-in for a third-party sign-in platform (not rebuilt): showUser signs in the platform's one
// fixed user and reports it to the listener on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 1;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;
    private boolean authorized;

    Platform(String name) {
        this.name = name;
        // The icon address is on this machine with nothing serving it, so a download fails at once.
        db = new PlatformDb(name + "-user", name + " user", "http://127.0.0.1:9/" + name + ".png");
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Always true: the stand-in acts as if each platform's app were installed. */
    public boolean isClientValid() {
        return true;
    }

    public boolean isAuthValid() {
        return authorized;
    }

    public void removeAccount(boolean removeCookie) {
        authorized = false;
    }

    /** The stand-in has no separate app and web sign-in, so this changes nothing. */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** The user is read back through getDb(), so the info map passed on is empty. */
    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                authorized = true;
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
                }
            }
        });
    }
}
