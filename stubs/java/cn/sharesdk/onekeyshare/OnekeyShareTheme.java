// Stand-in for ShareSDK OnekeyShare's cn.sharesdk.onekeyshare.OnekeyShareTheme (share dialog look).
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
