// Replacement for the Aliyun IoT SDK's ALog (not served): the replacement writes no log of its own, so the level has nothing to govern.
package com.aliyun.alink.linksdk.tools;

public class ALog {
    public static void setLevel(byte level) {
    }
}
