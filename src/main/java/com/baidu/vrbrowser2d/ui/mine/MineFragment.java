/*
 * Shows the account page: a list header with the login state and shortcuts to cache, local video
 * and bookmarks, followed by a fixed list of menu rows drawn by MutiLayoutAdapter. onCreateView
 * inflates everything and wires the click listeners, then creates a MinePresenter and asks it to
 * check for updates. onResume calls the presenter's start to refresh the login header. Header taps
 * go through the presenter, which calls back toLoginActivity or toAccountInfoActivity, while list
 * rows open their screens directly. The update result is only stored in mShouldUpdate and handed
 * to the settings screen when that row is tapped.
 */
package com.baidu.vrbrowser2d.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.sw.library.app.BaseFragment;
import com.baidu.vrbrowser.common.tsdownloadmanager.DBHelper;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.report.events.LoginShareStatisticEvent;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.mine.AccountInfo.AccountInfoActivity;
import com.baidu.vrbrowser2d.ui.mine.LocalVideos.LocalVideoActivity;
import com.baidu.vrbrowser2d.ui.mine.about.AboutActivity;
import com.baidu.vrbrowser2d.ui.mine.bookmark.BookmarkActivity;
import com.baidu.vrbrowser2d.ui.mine.feedback.FeedbackActivity;
import com.baidu.vrbrowser2d.ui.mine.glassselect.GlassSelectActivity;
import com.baidu.vrbrowser2d.ui.mine.login.LoginActivity;
import com.baidu.vrbrowser2d.ui.mine.setting.SettingActivity;
import com.baidu.vrbrowser2d.ui.mine.share.ShareActivity;
import com.baidu.vrbrowser2d.ui.video.VideoCacheActivity;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MineFragment extends BaseFragment implements MineContract.View {

    private String TAG = this.getClass().getSimpleName();
    private static final String glassShoppingMallUrl = "http://mall.example/h5/shop/index.html";
    private ListView mListView;
    /**
     * Rows below the header, in display order: nine entries, three of them division rows. Because
     * the list is static, it is built once when the class loads and the same instance backs the
     * adapter of every fragment, so its order decides what each list position maps to.
     */
    private static List<MineItem> items = new ArrayList<MineItem>() {
        {
            // div1
            add(new MineItem("div",  MineItem.Category.MINE_PAGE_ITEM_DIVISION, MineItem.Type.ITEM_TYPE_DIVISION));
            // 眼镜商城
            add(new MineItem("眼镜商城",  MineItem.Category.MINE_PAGE_ITEM_GLASS_SHOPPING_MAll, MineItem.Type.ITEM_TYPE_BUTTON));
            // 资源分享
            add(new MineItem("资源分享",  MineItem.Category.MINE_PAGE_ITEM_SHARE, MineItem.Type.ITEM_TYPE_BUTTON));
            // divide2
            add(new MineItem("div",  MineItem.Category.MINE_PAGE_ITEM_DIVISION, MineItem.Type.ITEM_TYPE_DIVISION));
            // 眼镜设置
            add(new MineItem("眼镜设置",  MineItem.Category.MINE_PAGE_ITEM_GLASS_SETTING, MineItem.Type.ITEM_TYPE_BUTTON));
            // 设置
            add(new MineItem("设置",  MineItem.Category.MINE_PAGE_ITEM_SETTING, MineItem.Type.ITEM_TYPE_BUTTON));
            // div3
            add(new MineItem("div",  MineItem.Category.MINE_PAGE_ITEM_DIVISION, MineItem.Type.ITEM_TYPE_DIVISION));
            // 问题反馈
            add(new MineItem("问题反馈",  MineItem.Category.MINE_PAGE_ITEM_FEEDBACK, MineItem.Type.ITEM_TYPE_BUTTON));
            // 关于我们
            add(new MineItem("关于我们",  MineItem.Category.MINE_PAGE_ITEM_ABOUT_US, MineItem.Type.ITEM_TYPE_BUTTON));
        }
    };
    private TextView mLoginButton;
    private TextView mAccountName;
    private ImageView mAccountAvatar;
    private View mMyCache;
    private View mLocalVideo;
    private View mBookmark;

    /**
     * Assigned in onCreateView, which runs before onResume, so start can be called there without a
     * null check; the login and account listeners still guard against null.
     */
    private MineContract.Presenter mPresenter;
    /**
     * Last update flag reported by the presenter; it stays false until an OK result arrives and is
     * read only when the settings row is tapped.
     */
    private boolean mShouldUpdate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance and its fields across configuration changes of the host
        // activity; onCreateView still runs again and builds a new header, adapter and presenter
        // each time.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mine_fragment, viewGroup,
                false);

        // The header is inflated on its own and added with addHeaderView, so it scrolls with the
        // rows and takes list position 0, shifting every MineItem down by one.
        View header = inflater.inflate(R.layout.mine_list_view_header, mListView, false);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.headerClick();
            }
        });
        mLoginButton = (TextView) header.findViewById(R.id.login);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mPresenter != null) {
                    EventBus.getDefault().post(new LoginShareStatisticEvent.LoginAction(2));
                    mPresenter.loginClick();
                }
            }
        });
        mAccountName = (TextView)header.findViewById(R.id.account_name);
        mAccountName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mPresenter != null) {
                    mPresenter.accountClick();
                }
            }
        });
        mAccountAvatar = (ImageView)header.findViewById(R.id.account_avatar_normal);
        mAccountAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mPresenter != null) {
                    mPresenter.accountClick();
                }
            }
        });

        mMyCache = header.findViewById(R.id.my_cache);
        mLocalVideo = header.findViewById(R.id.local_video);
        mBookmark = header.findViewById(R.id.my_bookmark);

        mMyCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the cached-video count read from the database, narrowed to int, as the
                // statistic for entering the cache page, then opens that page.
                EventBus.getDefault().post(new MinePageStatisticEvent.CachedVideoCount(MinePageStatisticEvent.CachedVideoCount.ClassifyCachedVideoCountTime.ClassifyCachedVideoCountTime_Enter_CachePage, (int)DBHelper.getInstance().getCachedVideoCountInDB()));
                startActivityWithoutExtras(VideoCacheActivity.class);
            }
        });
        mLocalVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MinePageStatisticEvent.LocalVideoClick());
                startActivityWithoutExtras(LocalVideoActivity.class);
            }
        });
        mBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("bookmarksource", 2);
                startActivityWithExtras(BookmarkActivity.class, bundle);
            }
        });

        mListView = (ListView)view.findViewById(R.id.mine_list_view);
        // Added before setAdapter: on platform versions before KitKat, adding a header after the
        // adapter is set throws IllegalStateException.
        mListView.addHeaderView(header);

        final MutiLayoutAdapter itemAdapter
                = new MutiLayoutAdapter(getActivity(), items);
        mListView.setAdapter(itemAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // With a header present the list wraps the adapter, and the wrapper's getItem
                // subtracts the header count, so position 1 gives items.get(0). Position 0 gives
                // the header's data, which is null for addHeaderView(View), so the null check
                // ignores header taps; division rows fall through to default.
                MineItem item = (MineItem)adapterView.getAdapter().getItem(position);
                if(item != null) {
                    switch (item.mCategory) {
                        case MINE_PAGE_ITEM_GLASS_SHOPPING_MAll:
                            goToGlassShoppingMall();
                            break;
                        case MINE_PAGE_ITEM_GLASS_SETTING:
                            // The offline check returns before the statistic is posted, so no
                            // click is counted when only the toast is shown.
                            if (!NetworkHelper.isNetworkAvailable()) {
                                ToastCustom.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            EventBus.getDefault().post(new MinePageStatisticEvent.PageClick(MinePageStatisticEvent.PageClick.MinePageBtnType.MinePageBtnType_Glass_Calibration));
                            Bundle bundle = new Bundle();
                            bundle.putInt("activityFrom", 2);
                            startActivityWithExtras(GlassSelectActivity.class, bundle);
                            break;
                        case MINE_PAGE_ITEM_SHARE:
                            startActivityWithoutExtras(ShareActivity.class);
                            EventBus.getDefault().post(new LoginShareStatisticEvent.ShareResItemClick());
                            break;
                        case MINE_PAGE_ITEM_SETTING:
                            Bundle extra = new Bundle();
                            // Forwards the latest update flag to the settings screen; if the
                            // update check has not answered yet, this is false.
                            extra.putBoolean("should_update", mShouldUpdate);
                            startActivityWithExtras(SettingActivity.class, extra);
                            break;
                        case MINE_PAGE_ITEM_ABOUT_US:
                            EventBus.getDefault().post(new MinePageStatisticEvent.PageClick(MinePageStatisticEvent.PageClick.MinePageBtnType.MinePageBtnType_About_Us));
                            startActivityWithoutExtras(AboutActivity.class);
                            break;
                        case MINE_PAGE_ITEM_FEEDBACK:
                            if (!NetworkHelper.isNetworkAvailable()) {
                                ToastCustom.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            EventBus.getDefault().post(new MinePageStatisticEvent.PageClick(MinePageStatisticEvent.PageClick.MinePageBtnType.MinePageBtnType_Feedback));
                            startActivityWithoutExtras(FeedbackActivity.class);
                            break;
                        default:
                            break;
                    }


                }
            }
        });
        mPresenter = new MinePresenter(this);
        // Sends the update request as soon as the presenter exists; the answer arrives later
        // through onUpdate and markShouldUpdate.
        mPresenter.checkUpdate();

        return view;
    }

    /**
     * Opens the shop page in WebViewActivity. Like the other network rows, it shows the
     * connection-failure toast and stops before logging when no network is available.
     */
    private void goToGlassShoppingMall() {
        if (!NetworkHelper.isNetworkAvailable()) {
            ToastCustom.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        EventBus.getDefault().post(new MinePageStatisticEvent.PageClick(MinePageStatisticEvent.PageClick.MinePageBtnType.MinePageBtnType_GlassShoppingMall));
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("webpagesource", 999);
        intent.putExtra("viewUrl",glassShoppingMallUrl);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header's login state each time the page becomes visible, so a login or
        // logout done in another activity shows up on return.
        mPresenter.start();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void setPresenter(MineContract.Presenter presenter) {
        // Lets a caller replace the presenter; the next onCreateView overwrites it again with a
        // new MinePresenter.
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        // The presenter checks this before touching the view in onUpdate; isAdded is false once
        // the fragment is no longer attached to an activity.
        return isAdded();
    }

    @Override
    public Activity getAttachedActivity() {
        return getActivity();
    }

    @Override
    public void updateLoginState(boolean isLogin, String userName, String iconUrl) {
        // Logged in: the name replaces the login button, and the avatar is loaded from iconUrl,
        // with the bundled default image used when no URL is given.
        if(isLogin) { // change to logged in view.
            mAccountName.setVisibility(View.VISIBLE);
            mLoginButton.setVisibility(View.GONE);
            mAccountName.setText(userName);
            if (!TextUtil.isNullOrEmptyWithoutTrim(iconUrl)) {
                DownloadManager.getInstance().DisplayImage(iconUrl, mAccountAvatar);
            } else {
                mAccountAvatar.setImageResource(R.mipmap.account_avatar_default);
            }
        } else {// change to logged out view.
            // Logged out: the login button returns, the name is cleared, and the avatar shows the
            // selector background with no bitmap.
            mLoginButton.setVisibility(View.VISIBLE);
            mAccountName.setVisibility(View.GONE);
            mAccountName.setText("");
            mAccountAvatar.setBackgroundResource(R.drawable.account_btn_selector);
            mAccountAvatar.setImageBitmap(null);
        }
    }

    @Override
    public void toLoginActivity() {
        startActivityWithoutExtras(LoginActivity.class);
    }

    @Override
    public void toAccountInfoActivity() {
        startActivityWithoutExtras(AccountInfoActivity.class);
    }

    @Override
    public void markShouldUpdate(boolean shouldUpdate) {
        // Only stores the flag; nothing on screen changes until the settings row is tapped.
        mShouldUpdate = shouldUpdate;
    }

}
