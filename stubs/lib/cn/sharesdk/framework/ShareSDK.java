// Stand-in for the third-party sign-in SDK (not rebuilt): one Platform per name, each signing in
// a fixed user of its own.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    /** Never null: the same Platform for the same name. */
    public static synchronized Platform getPlatform(String name) {
        // ShareSDK, unlike this, returns null for unconfigured platforms.
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
