/*
 * Binds one app item into a list row and opens that app's detail screen when the row is tapped.
 * onBind must run before onClick, because onClick reads the id from the bean that onBind stores.
 * The icon loads through the shared DownloadManager, with one placeholder image passed for both
 * arguments.
 */
package com.baidu.vrbrowser.ui.common.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.ui.app.AppDetailActivity;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;
import com.chad.library.adapter.base.BaseViewHolder;

public class AppViewHolder extends BaseViewHolder {

    /**
     * Set by onBind and read by onClick; it stays null until the first bind.
     */
    private AppDetailBean mAppDetailBean;

    public AppViewHolder(View view) {
        super(view);
    }

    public void onBind(AppDetailBean response) {
        mAppDetailBean = response;
        ImageView iv = getView(R.id.iv);
        DownloadManager.getInstance().DisplayImage(response.getIcon(), iv, R.mipmap.app_default_icon, R.mipmap.app_default_icon);
        setText(R.id.tv, response.getName());
    }

    /**
     * With no network only a short toast is shown and no screen opens; otherwise the app id is
     * passed as an int extra under "id".
     */
    public void onClick(Activity activity) {
        if (!NetworkHelper.isNetworkAvailable()) {
            Toast.makeText(activity, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("id", mAppDetailBean.getId());

            Intent intent = new Intent(activity, AppDetailActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }
}
