package com.baidu.vrbrowser2d.application;

import com.baidu.sw.library.app.BaseApplication;

/**
 * The app's Application: it creates ApplicationPresenter, which runs the start-up of the current
 * process, and tears it down in onTerminate.
 */
public class VRApplication extends BaseApplication implements MainContract.View {

    private static VRApplication instance;
    private MainContract.Presenter presenter;
    private boolean ready;

    public static VRApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new ApplicationPresenter(this, this);
        presenter.onApplicationCreate();
        ready = true;
    }

    @Override
    public void onTerminate() {
        ready = false;
        presenter.onApplicationTerminate();
        super.onTerminate();
    }

    @Override
    public void setPresenter(MainContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isReady() {
        return ready;
    }
}
