package com.baidu.vrbrowser.ui.mine;

import com.baidu.sw.library.basemodule.update.Updater;
import com.baidu.vrbrowser.common.cachemodel.zeusmodel.ZeusCmdIDs;
import com.baidu.vrbrowser.utils.NetworkHelper;

import java.lang.ref.WeakReference;

/**
 * The presenter of Mine Fragment.
 */
public class MinePresenter implements MineContract.Presenter {

    private String TAG = getClass().getSimpleName();

    /**single instance of the presenter*/
    private static MinePresenter instance;

    /**the main view of Mine Fragment.*/
    private WeakReference<MineContract.View> mView;

    /**
     * provide Constructor function, private->can't creat direct
     */
    private MinePresenter() {
    }

    /**
     * get the MinePresenter instance
     * @return the single MinePresenter instance
     */
    public static MinePresenter getInstance() {
        if(instance == null) {
            instance = new MinePresenter();
        }
        return instance;
    }

    @Override
    public void start() {
        // Nothing to do.
    }

    @Override
    public void setupMineFragment(MineContract.View MineFragment) {
        mView = new WeakReference<MineContract.View>(MineFragment);
    }

    /**
     * When the network connect, calling this function.
     */
    public void onReceive() {
        // network connect success.
        if(NetworkHelper.isNetworkAvailable()) {
            if((mView != null) && (mView.get() != null)) {
                mView.get().onNetworkConnectionSuccess();
            }
        }
    }

    @Override
    public void checkUpdate(Updater.OnUpdateListener listener) {
        Updater updater = new Updater();

        updater.checkUpdate(ZeusCmdIDs.ZeusCmdID_Update, null, listener);
    }
}
