/*
 * A checked exception with a fixed message; callers cannot supply their own.
 */
package com.lanritix.blepen.exception;

/**
 * 点阵资源的授权已过期或无法校验，该区域的点被丢弃
 */
public class ValidateException extends Exception {
    public ValidateException() {
        super("点阵资源授权已过期");
    }
}
