/*
 * Hands out the presenter from ApplicationPresenter.getInstance(), typed as the contract's
 * Presenter.
 */
package com.baidu.vrbrowser2d.application;

public class PresenterManager {

    public static ApplicationContract.Presenter getSingletonApplicationPresenter() {
        return ApplicationPresenter.getInstance();
    }
}
