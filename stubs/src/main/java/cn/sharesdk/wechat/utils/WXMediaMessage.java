// Stand-in for ShareSDK's WeChat support (Mob's own repository): a message from WeChat.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    /** What a message carries. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
}
