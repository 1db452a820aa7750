// Stand-in for the third-party sign-in SDK (not rebuilt): the name of the Twitter platform.
package cn.sharesdk.twitter;

public class Twitter {
    public static final String NAME = "Twitter";
}
