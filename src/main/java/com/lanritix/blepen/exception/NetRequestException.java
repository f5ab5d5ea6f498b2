/*
 * A checked exception that carries only a message, with no cause.
 */
package com.lanritix.blepen.exception;

/**
 * 网络请求失败（注册、获取点阵资源）
 */
public class NetRequestException extends Exception {
    public NetRequestException(String message) {
        super(message);
    }
}
