/*
 * Binds an app entry's icon and name into a list row and, on click, opens AppDetailActivity for
 * the bound app. onBind stores the bean that onClick later reads, so onBind must run before
 * onClick; with no network, onClick only shows a toast.
 */
package com.baidu.vrbrowser2d.ui.common.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.app.AppDetailActivity;
import com.chad.library.adapter.base.BaseViewHolder;

public class AppViewHolder extends BaseViewHolder {

    private AppDetailBean mAppDetailBean;

    public AppViewHolder(View itemView) {
        super(itemView);
    }

    public void onBind(AppDetailBean bean) {
        mAppDetailBean = bean;

        ImageView iv = (ImageView) getView(R.id.iv);

        // The default icon resource is passed for both fallback arguments.
        DownloadManager
                .getInstance()
                .DisplayImage(
                        bean.getIcon(),
                        iv,
                        R.mipmap.app_default_icon,
                        R.mipmap.app_default_icon);

        setText(R.id.tv, bean.getName());
    }

    public void onClick(Activity activity) {
        if (!NetworkHelper.isNetworkAvailable()) {
            Toast.makeText(activity, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("appId", mAppDetailBean.getId());
            // The detail screen receives the enum's ordinal, not its name, so reordering the
            // AppMode constants changes the value sent.
            bundle.putInt("AppMode", RepoterProxy.AppMode.AppMode_Default.ordinal());
            Intent intent = new Intent(activity, AppDetailActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }
}
