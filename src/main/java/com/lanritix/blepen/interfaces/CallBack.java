package com.lanritix.blepen.interfaces;

/**
 * 命令写入结果回调
 */
public interface CallBack {

    /**
     * @param isSuccess 是否写入成功
     */
    void callBack(boolean isSuccess);
}
