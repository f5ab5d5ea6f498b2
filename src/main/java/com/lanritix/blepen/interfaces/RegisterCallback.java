package com.lanritix.blepen.interfaces;

/**
 * 注册公司信息、获取点阵资源的回调
 */
public interface RegisterCallback {

    /**
     * 开始注册
     */
    void onStart();

    /**
     * 注册完成，点阵资源已设置
     */
    void onComplete();

    /**
     * 注册失败
     */
    void onError(Exception e);
}
