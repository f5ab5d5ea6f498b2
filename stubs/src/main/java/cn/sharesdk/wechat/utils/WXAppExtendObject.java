// Stand-in for ShareSDK's WeChat support (Mob's own repository): app data carried by a WeChat message.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
}
