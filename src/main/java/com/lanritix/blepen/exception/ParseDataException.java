/*
 * A checked exception built from a message, optionally wrapping the cause of the parse failure.
 */
package com.lanritix.blepen.exception;

/**
 * 数据包内容解析失败；cause 带着原始数据的十六进制和原异常信息
 */
public class ParseDataException extends Exception {
    public ParseDataException(String message) {
        super(message);
    }

    public ParseDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
