package com.rendaro.nethospital.callback;

/**
 * 回调
 */
public interface Callback2<T>{

    /**
     * 回调函数
     * @param param 参数
     */
    void callback(T param);
}
