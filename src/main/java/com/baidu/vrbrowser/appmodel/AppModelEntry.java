/*
 * Process-wide singleton that starts up the app model. init registers it on the default EventBus,
 * initializes the operation cache and operation managers, and attaches it as an image loader
 * observer. A preload gate kept in mbImageLoaderFinished decides when PreloadMessageEvent is
 * posted: setNeedImageLoader closes the gate, and the image loader's finish callback reopens it
 * and calls preload. It also reacts to connectivity events by pausing downloads off Wi-Fi, and
 * hands out feed data sources and the account manager.
 */
package com.baidu.vrbrowser.appmodel;

import android.graphics.Bitmap;

import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.appmodel.model.accountmanager.AccountManager;
import com.baidu.vrbrowser.appmodel.model.feed.FeedsDataSource;
import com.baidu.vrbrowser.appmodel.model.feeds.impl.MainFeedsDataSourceImpl;
import com.baidu.vrbrowser.appmodel.model.imageloader.ImageLoaderTask;
import com.baidu.vrbrowser.appmodel.model.operation.OperationCacheManager;
import com.baidu.vrbrowser.appmodel.model.operation.OperationManager;
import com.baidu.vrbrowser.common.eventsbus.PreloadMessageEvent;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.utils.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser.utils.events.ConnectivityChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppModelEntry implements ImageLoaderTask.ImageLoaderTaskObserver {
	
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile AppModelEntry mInstance;
    /**
     * Closes the preload gate so preload posts nothing until the image loader reports a finished
     * load through loaderFinish.
     */
    public void setNeedImageLoader(){
    	mbImageLoaderFinished = false;
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from both constructing one.
     */
    public static AppModelEntry getInstance() {
        if (null == mInstance) {
            synchronized (AppModelEntry.class) {
                if (null == mInstance) {
                    mInstance = new AppModelEntry();
                }
            }
        }
        return mInstance;
    }

    private boolean mIsInited = false;
    private String mTag = this.getClass().getSimpleName();
    
    /**
     * Starts true, so preload posts right away unless setNeedImageLoader has been called first.
     */
    private boolean 				mbImageLoaderFinished = true;
    
    /**
     * Guarded by mIsInited so repeated calls do not register this object on EventBus twice, which
     * EventBus rejects, or re-run the manager inits.
     */
    public void init() {
        synchronized (this) {
            if (!mIsInited) {
                LogUtils.d(mTag, "modelentry-init begin.");
                EventBus.getDefault().register(this);
                OperationCacheManager.getInstance().init();
                OperationManager.getInstance().init();
                mIsInited = true;
                LogUtils.d(mTag, "modelentry-init end.");
                ImageLoaderTask.getInstance().attachObserver(this);
            }
        }
    }

    /**
     * Only undoes the EventBus registration and the observer attachment; the operation managers
     * started in init are left as they are.
     */
    public void unInit() {
        synchronized (this) {
            if (mIsInited) {
                mIsInited = false;
                LogUtils.d(mTag, "modelentry-unInit begin.");
                EventBus.getDefault().unregister(this);
                LogUtils.d(mTag, "modelentry-unInit end.");
                ImageLoaderTask.getInstance().detachObserver(this);
            }
        }
    }

    /**
     * 预加载结束后发送通知
     */
    public void preload() {
        // Holds the same lock as init and unInit, so the finish check and the post do not
        // interleave with them.
        synchronized (this) {
        	//判断所有的预加载结束
        	if(checkPreLoadFinish())
        		preloadFinish();
        }
    }
    
    /**
     * Subscribers to PreloadMessageEvent on the default EventBus receive this.
     */
    private void preloadFinish(){
    	EventBus.getDefault().post(new PreloadMessageEvent("preload finished!"));
    }
    
    /**
     * Builds a new data source on every call, so callers do not share one instance.
     */
    public FeedsDataSource getMainFeedsDataSourceImpl() {
        synchronized (this) {
            return new MainFeedsDataSourceImpl();
        }
    }

    public AccountManager getAccountManager() {
        synchronized (this) {
            return AccountManager.getInstance();
        }
    }

    /**
     * POSTING mode runs this on whichever thread posted the connectivity event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onConnectivityChanged(ConnectivityChangedEvent event) {
    	
    	// The Wi-Fi-only setting defaults to true when it was never stored. So with no stored
    	// value, losing Wi-Fi pauses downloads.
    	boolean isChecked = SharedPreferencesHelper.getInstance().getBoolean(SharedPreferencesKeys.keyCacheOnlyWhenWifi, true);
    	if(isChecked){
    		if(!NetworkHelper.isWifiAvailable()){
    			DownloadManager.getInstance().pauseAllDownloadingTask();
    		}
    	}
    }

	@Override
	public void loaderFinish(Bitmap bm) {
		// Only the first finish after setNeedImageLoader triggers preload; later bitmaps find the
		// gate already open and do nothing.
		if(!mbImageLoaderFinished){
			mbImageLoaderFinished = true;
			preload();
		}
	}
	
	private boolean checkPreLoadFinish(){
		boolean bRes = false;
		if(mbImageLoaderFinished) 
			bRes = true;
		return bRes;
	}
}
