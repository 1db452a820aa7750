// Stand-in for the third-party sign-in SDK (not rebuilt): the name of the QQ platform.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
