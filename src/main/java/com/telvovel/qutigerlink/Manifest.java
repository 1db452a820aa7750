/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.telvovel.qutigerlink;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.telvovel.qutigerlink.permission.JPUSH_MESSAGE";
    }
}
