// Stand-in for the third-party sign-in SDK (not rebuilt): the name of the Facebook platform.
package cn.sharesdk.facebook;

public class Facebook {
    public static final String NAME = "Facebook";
}
