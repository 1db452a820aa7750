// Stand-in for the third-party sign-in SDK (not rebuilt): the name of the Wechat platform.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
