// Stand-in for ShareSDK's WeChat support (Mob's own repository): WeChat is not installed.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Throwable {
}
