// Stand-in for ShareSDK's Sina Weibo platform (cn.sharesdk.sina.weibo), which isn't served: written
// for this app, with just the member it calls, the platform's name.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
