// Stand-in for the Mob service SDK (not rebuilt): the SMS and sign-in stand-ins need no set-up.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context) {
    }
}
