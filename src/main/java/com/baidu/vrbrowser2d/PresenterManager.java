/*
 * Gives callers one static access point to the application presenter, returning
 * ApplicationPresenter.getInstance() typed as its contract interface.
 */
package com.baidu.vrbrowser2d;

import com.baidu.vrbrowser2d.application.ApplicationContract;
import com.baidu.vrbrowser2d.application.ApplicationPresenter;

/**
 * Presenter单例的管理类
 *
 */
public class PresenterManager {

    /**
     * 获取ApplicationPresenter单例
     */
    public static ApplicationContract.Presenter getSingletonApplicationPresenter() {
        return ApplicationPresenter.getInstance();
    }
}
