/*
 * Shows the start ad that prepareAd queued on the shared ImageLoaderTask, and hands every user
 * action to a StartAdPresenter. onCreate builds the full-screen view, creates the presenter, wires
 * the skip and image clicks, then gives the loader this context and the screen size and starts it.
 * The finished bitmap comes back through loaderFinish. The presenter drives the countdown text and
 * the way out through openMainActiviy or finishItself, checking isActive first.
 */
package com.baidu.vrbrowser2d.ui.startad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.vrbrowser.appmodel.model.imageloader.ImageLoaderTask;
import com.baidu.vrbrowser.appmodel.model.imageloader.LoaderSrcBean;
import com.baidu.vrbrowser.appmodel.model.operation.OperationManager;
import com.baidu.vrbrowser.common.bean.AdvertisingConfigBean;
import com.baidu.vrbrowser2d.BaseStatActivity;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.constant.AppConst;
import com.baidu.vrbrowser2d.ui.main.MainActivity;

/**
 * Full-screen start ad (operation type 101) shown after the splash: the ad image, a skip button
 * with the countdown, and a tap on the image that opens the main screen at the ad's router URI.
 */
public class StartAdActivity extends BaseStatActivity
        implements StartAdContract.View, ImageLoaderTask.ImageLoaderTaskObserver {

    private StartAdContract.Presenter presenter;
    private ImageView adImage;
    private TextView skipView;
    private boolean active = false;

    /**
     * Hands the start ad that may show now to ImageLoaderTask; false when there is none.
     */
    public static boolean prepareAd() {
        // getOperationConfig returns a plain Object, and the instanceof test also turns a null
        // config into false, so a missing or wrong-typed config means no ad.
        Object config = OperationManager.getInstance().getOperationConfig(101);
        if (!(config instanceof AdvertisingConfigBean)) {
            return false;
        }
        LoaderSrcBean srcBean = new LoaderSrcBean();
        srcBean.setType(LoaderSrcBean.ImageSrcType.kSAd);
        srcBean.setAdBean((AdvertisingConfigBean) config);
        ImageLoaderTask.getInstance().setLoaderSrcBean(srcBean);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the framework throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.start_ad_activity);
        adImage = (ImageView) findViewById(R.id.start_ad_image);
        skipView = (TextView) findViewById(R.id.start_ad_skip);
        // Set before the presenter starts, so isActive is already true for anything the presenter
        // does in start or onCreate.
        active = true;

        // The presenter field is assigned only through setPresenter, and the calls below need it,
        // so it must be set by the time this constructor returns.
        new StartAdPresenter(this);
        presenter.start();
        presenter.onCreate();

        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSkipBtnClick(true);
            }
        });
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onAdClicked();
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The loader is a shared singleton, so it gets this context and the screen size (height
        // first, then width) before exec. The observer is attached before exec so the finished
        // bitmap reaches loaderFinish.
        ImageLoaderTask.getInstance().setContext(this);
        ImageLoaderTask.getInstance().setPhoneHW(dm.heightPixels, dm.widthPixels);
        ImageLoaderTask.getInstance().attachObserver(this);
        ImageLoaderTask.getInstance().exec();
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so presenter callbacks that arrive during teardown see isActive as false.
        active = false;
        // Detached so the shared loader no longer calls back into this destroyed activity.
        ImageLoaderTask.getInstance().detachObserver(this);
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish the activity on its own; the presenter
        // decides what happens.
        presenter.handleBackKeyPressed();
    }

    @Override
    public void loaderFinish(Bitmap bp) {
        setBitmap(bp);
    }

    @Override
    public void setPresenter(StartAdContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isActive() {
        // False after onDestroy, and also as soon as finish() has been called.
        return active && !isFinishing();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void openMainActiviy(String str) {
        Intent intent = new Intent(this, MainActivity.class);
        // A null or empty str opens the main screen without the navigation extra.
        if (!TextUtils.isEmpty(str)) {
            intent.putExtra(AppConst.PUSH_NAVIGATION_URL, str);
        }
        startActivity(intent);
        // Finishing here takes the ad out of the back stack, so Back from the main screen does not
        // return to it.
        finish();
    }

    @Override
    public void setCountDown(int countDown) {
        skipView.setText(getString(R.string.start_ad_skip, countDown));
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // A null bitmap leaves whatever the image view already shows.
        if (bitmap != null) {
            adImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void finishItself() {
        finish();
    }
}
