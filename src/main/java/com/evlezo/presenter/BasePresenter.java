package com.evlezo.presenter;

/**
 * Presenter的基类
 */

public interface BasePresenter {
    /**
     * 启动当前Presenter逻辑
     */
    void start();
}
