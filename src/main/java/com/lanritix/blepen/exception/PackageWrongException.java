/*
 * A checked exception with a message only; it has no cause constructor.
 */
package com.lanritix.blepen.exception;

/**
 * 收到的数据包不符合协议（长度不对、未知命令）
 */
public class PackageWrongException extends Exception {
    public PackageWrongException(String message) {
        super(message);
    }
}
