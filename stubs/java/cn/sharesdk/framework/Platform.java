// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (a share target).
package cn.sharesdk.framework;

public class Platform {
}
