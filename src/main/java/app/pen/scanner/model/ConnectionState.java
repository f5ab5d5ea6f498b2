package app.pen.scanner.model;

/**
 * 链接状态
 */
public enum ConnectionState {
    /// 连接中
    CONNECTING,
    /// 已连接
    CONNECTED,
    /// 连接失败
    CONNECT_FAILED,
    /// 断开连接
    DISCONNECTED
}
