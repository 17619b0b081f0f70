/*
 * Shows hot sites in three grids (video, picture, news), each a five-column RecyclerView with its
 * own adapter and list. onCreateView builds the grids in the fixed order of the ids array and then
 * asks the presenter to load. The presenter later calls onLoadNewComplete, which sorts sites by
 * type into the lists at matching indices. A tap goes from a grid's touch listener to its view
 * holder and on to the presenter, which may call back startActivity to open the url in a web view.
 */
package com.baidu.vrbrowser2d.ui.home.sitegrid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.sw.library.app.BaseFragment;
import com.baidu.sw.library.utils.DataCovert;
import com.baidu.vrbrowser.common.bean.SiteBean;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.report.constant.ReportConst;
import com.baidu.vrbrowser.utils.SafeCheck;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.views.CircleImageView;
import com.baidu.vrbrowser2d.ui.views.recyclerview.CommonSpacesItemDecoration;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SiteGridFragment extends BaseFragment implements SiteGridContract.View {

    /**
     * Set through setPresenter, which the presenter's constructor calls; it can still be null
     * before that, hence the null checks around it.
     */
    SiteGridContract.Presenter mPresenter;
    private ArrayList<RecyclerView> mRecyclerViews;
    private RelativeLayout mTitleBar;


    private ArrayList<SiteAdapter> mAdapters;
    /**
     * Kept parallel to mAdapters and mRecyclerViews: index 0 is video, 1 picture, 2 news, matching
     * the ids array and the type sort in onLoadNewComplete.
     */
    private ArrayList<ArrayList<SiteBean>> mDatas;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_site_grid, container, false);
        mTitleBar = (RelativeLayout) root.findViewById(R.id.title_bar);

        // The order here fixes the list indices used by onLoadNewComplete.
        int[] ids = new int[] {R.id.list_video, R.id.list_pic, R.id.list_news};
        mRecyclerViews = new ArrayList<RecyclerView>(ids.length);
        mAdapters = new ArrayList<SiteAdapter>(ids.length);
        mDatas = new ArrayList<ArrayList<SiteBean>>(ids.length);

        for (int i = 0; i < ids.length; i++) {

            RecyclerView recyclerView = (RecyclerView) root.findViewById(ids[i]);
            // If a grid is missing from the layout, the method returns at once: the lists stay
            // shorter and presenter.onCreateView is never called, so no load starts.
            if (recyclerView == null) {
                return root;
            }
    
            // Five sites per row; the decoration gets 0 and a 24dp spacing converted to pixels.
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 5);
            recyclerView.setLayoutManager(manager);
            CommonSpacesItemDecoration decoration = new CommonSpacesItemDecoration(0, (int)DataCovert.dp2px(24.0f));
            recyclerView.addItemDecoration(decoration);
    
            // The adapter starts with no data and is filled by setNewData after a load.
            SiteAdapter adapter = new SiteAdapter(R.layout.site_grid_item, null);
            recyclerView.setAdapter(adapter);
            // Filled in onLoadNewComplete and then handed to this grid's adapter.
            ArrayList<SiteBean> data = new ArrayList<SiteBean>();

            recyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The holder at the tapped layout position is cast to SiteViewHolder; this
                    // holds because SiteAdapter creates only that type.
                    SiteViewHolder viewHolder = (SiteViewHolder)recyclerView.findViewHolderForLayoutPosition(position);
                    viewHolder.onClick(getActivity());
                }
            });

            mRecyclerViews.add(recyclerView);
            mAdapters.add(adapter);
            mDatas.add(data);
        }

        if (mPresenter != null) {
            mPresenter.onCreateView();
        }
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter unregister from the event bus when the fragment goes away.
        if (mPresenter != null) {
            mPresenter.onDestory();
        }
    }

    /**
     * Has no effect until onCreateView has found the title bar.
     */
    public void showTitleBar(boolean visible) {
        if (mTitleBar != null) {
            if (visible) {
                mTitleBar.setVisibility(View.VISIBLE);
            } else {
                mTitleBar.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Remembers the SiteBean bound last, so a later tap forwards the site currently shown in this
     * row cell.
     */
    class SiteViewHolder extends BaseViewHolder {
        private SiteBean mSiteBean;

        public SiteViewHolder(View view) {
            super(view);
        }

        public void onBind(SiteBean siteBean) {
            mSiteBean = siteBean;
    
            CircleImageView imageView = getView(R.id.iv);
            // The same default icon is passed for both fallback image slots.
            DownloadManager.getInstance().DisplayImage(mSiteBean.getIconUrl(), imageView,
                    R.mipmap.home_site_default_icon,
                    R.mipmap.home_site_default_icon);

            setText(R.id.tv, siteBean.getName());
        }
    
        public void onClick(Activity activity) {
            // Forwards the tap, with the bound site, to the presenter, which decides whether to
            // open anything.
            mPresenter.onClick(mSiteBean);
        }
    }

    class SiteAdapter extends BaseQuickAdapter<SiteBean> {

        public SiteAdapter(int layoutResId, List<SiteBean> data) {
            super(layoutResId, data);
        }
    
        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
            // Overridden so every holder is a SiteViewHolder, which both the click listener and
            // convert cast to.
            SiteViewHolder holder = new SiteViewHolder(getItemView(layoutResId, parent));
            return holder;
        }
    
        @Override
        protected void convert(BaseViewHolder helper, SiteBean item) {
            SiteViewHolder viewHolder = (SiteViewHolder)helper;
            viewHolder.onBind(item);
        }
    }

    @Override
    public void setPresenter(SiteGridContract.Presenter presenter) {
        SafeCheck.checkNotNull(presenter);
        mPresenter = presenter;
    }

    @Override
    public void onLoadNewComplete(String msg, List items) {
        // A non-null message marks a failed load; in that case, or with no list, the grids keep
        // whatever they showed before.
        if (msg != null || items == null) {
            return;
        }

        // Every list is cleared first, so a reload replaces the previous sites instead of
        // appending to them.
        for (int i = 0; i < mDatas.size(); i++) {
            mDatas.get(i).clear();
        }

        // Unchecked cast: every element is taken to be a SiteBean.
        List<SiteBean> siteBeans = (List<SiteBean>)items;
        for (SiteBean siteBean : siteBeans) {
            if (siteBean == null) {
                continue;
            }

            // Null entries, null types and types other than video, pic or news are dropped. For
            // example, types [video, pic, video, other] give lists of 2, 1 and 0 sites.
            String siteType = siteBean.getSiteType();
            if (siteType == null) {
                continue;
            }

            if (siteType.equals("video")) {
                mDatas.get(0).add(siteBean);
            } else if (siteType.equals("pic")) {
                mDatas.get(1).add(siteBean);
            } else if (siteType.equals("news")) {
                mDatas.get(2).add(siteBean);
            }
        }

        for (int i = 0; i < mAdapters.size(); i++) {
            // Each adapter gets its list only after the sort is complete.
            mAdapters.get(i).setNewData(mDatas.get(i));
        }
    }

    @Override
    public void startActivity(String url) {

        // The url goes to the web view under viewUrl, tagged with the hot-site page source
        // constant.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("viewUrl", url);
        intent.putExtra("webpagesource", ReportConst.WEBPAGE_SOURCE_VR_HOT);
        startActivity(intent);
    }
}
