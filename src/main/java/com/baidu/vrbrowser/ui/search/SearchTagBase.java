/*
 * Shows one tab of search suggestions as a list inside a support Fragment, and turns taps on that
 * list into screen changes. The tab index comes from the fragment arguments under "tagId" in
 * onCreate. The views are found in onViewCreated, after which setSearchedSugAdapter can swap
 * between the list and the no-result text and install a fresh adapter. Row taps go, with the tab
 * index, to the SearchPresenter singleton, and the switchTo methods start a detail activity or the
 * landscape guide. The nested adapter draws each row as a type icon followed by the name split
 * around the keyword.
 */
package com.baidu.vrbrowser.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.sw.library.adapter.BaseAbsAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.HeartbeatModels;
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.bean.XBaseBean;
import com.baidu.vrbrowser.ui.app.AppDetailActivity;
import com.baidu.vrbrowser.ui.others.LandscapeSwitchGuideActivity;
import com.baidu.vrbrowser.ui.video.VideoDetailActivity;
import com.google.gson.JsonObject;

import java.util.List;

public class SearchTagBase extends Fragment implements
        SearchContract.SearchTagView, AdapterView.OnItemClickListener {

    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    private String TAG = getClass().getSimpleName();
    private ListView mLVSearchResults;
    private TextView mTVSearchWithoutResult;
    private SearchSugAdapter mSearchSugAdapter;
    /**
     * Index of this tab. It stays 0 until onCreate reads it, and it is sent with every tap so the
     * presenter looks in the matching list.
     */
    private int tagId  = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments must be set before the fragment is created, because args is used without a
        // null check. A missing "tagId" key reads as 0.
        tagId = args.getInt("tagId");
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.search_tag_base,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.d(TAG,"onViewCreated + " + this.toString());

        // setup view
        mLVSearchResults = (ListView)view.findViewById(R.id.search_sug_list);
        // Registers this fragment so row taps reach onItemClick.
        mLVSearchResults.setOnItemClickListener(this);
        mTVSearchWithoutResult = (TextView)view.findViewById(R.id.search_sug_without_result);
    }

    /**
     * Left empty: this fragment reaches the presenter through SearchPresenter.getInstance() rather
     * than keeping the one passed here.
     */
    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
    }

    /**
     * The null checks cover calls that arrive before onViewCreated has found the views. An empty
     * list hides the list and shows the no-result text. A non-empty list does the reverse and
     * wraps the given list in a new adapter.
     */
    @Override
    public void setSearchedSugAdapter(List listData) {
        if(listData.isEmpty()){
            if(mLVSearchResults != null){
                mLVSearchResults.setVisibility(View.GONE);
            }
            if(mTVSearchWithoutResult != null){
                mTVSearchWithoutResult.setVisibility(View.VISIBLE);
            }
        }else{
            if(mLVSearchResults != null){
                mLVSearchResults.setVisibility(View.VISIBLE);
            }
            if(mTVSearchWithoutResult != null){
                mTVSearchWithoutResult.setVisibility(View.GONE);
            }
            // getHost() is null while the fragment is detached, and then getActivity() has no
            // Context to give the adapter, so no adapter is built.
            if(getHost() != null && mLVSearchResults != null){
                mSearchSugAdapter = new SearchSugAdapter(getActivity(),listData,R.layout.search_list_item);
                mLVSearchResults.setAdapter(mSearchSugAdapter);
            }
        }
    }

    /**
     * Redraws the current adapter from its data. Before the first non-empty list arrives there is
     * no adapter, and the call does nothing.
     */
    @Override
    public void notifySugDataChanged() {
        if(mSearchSugAdapter != null){
            mSearchSugAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.d(TAG,String.format("item %d clicked, id is: %d",position,id));

        //just send itemid ,and let presenter to handle
        SearchPresenter.getInstance().HandleItemClickEvent(tagId,position,id);
    }

    /**
     * Sends the id under the extra key "id" as a long. The app variant below uses the same key but
     * stores an int, so each receiving activity must read its own type.
     */
    @Override
    public void switchToVideoDetailActivity(long movieId) {
        Bundle bundle = new Bundle();
        bundle.putLong("id", movieId);
        Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void switchToAppDetailActivity(int appid) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", appid);
        Intent intent = new Intent(getActivity(), AppDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Builds a JSON scene description from the URL and title and passes it as the string extra
     * "param". The UA and hover flag come from the HeartbeatModels bean for the URL when there is
     * one. With no bean, or a bean whose UA is null, the defaults set below are sent.
     */
    @Override
    public void switchToUnityActivity(String url,String title) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("scene","SiteScene");
        jsonObject.addProperty("siteurl",url);
        jsonObject.addProperty("sitetitle",title);
        XBaseBean xBaseBean = HeartbeatModels.getXBaseBean(url);
        String siteUa = "";
        boolean siteHover = false;
        if(xBaseBean != null){
            if(xBaseBean.getUa() != null){
                siteUa = xBaseBean.getUa();
            }
            siteHover = xBaseBean.isHoverable();
        }
        jsonObject.addProperty("siteua",siteUa);
        jsonObject.addProperty("hoverable",siteHover);

        Intent intent = new Intent(getActivity(),LandscapeSwitchGuideActivity.class);
        intent.putExtra("param", jsonObject.toString());
        intent.putExtra("activityFrom", 1);
        intent.putExtra("titleFrom", title);
        startActivity(intent);
    }

    /**
     * Fills each row through its ViewHolder from one SearchSugData: an icon for the type and three
     * text parts.
     */
    class SearchSugAdapter extends BaseAbsAdapter<SearchPresenter.SearchSugData> {

        private List<SearchPresenter.SearchSugData> mListData;

        SearchSugAdapter(Context context, List<SearchPresenter.SearchSugData> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
            mListData = mDatas;
        }

        @Override
        public void holdItem(ViewHolder holder, SearchPresenter.SearchSugData item) {
            ImageView ivSugIcon = (ImageView) holder.getView(R.id.search_sug_image);
            // Picks the icon by suggestion type. Any other type logs an error and returns before
            // the texts are set.
            if(item.getmType() == SearchPresenter.sugType.SUG_VIDEO){
                ivSugIcon.setBackgroundResource(R.mipmap.sug_icon_video);
            }else if(item.getmType() == SearchPresenter.sugType.SUG_APP){
                ivSugIcon.setBackgroundResource(R.mipmap.sug_icon_app);
            }else if(item.getmType() == SearchPresenter.sugType.SUG_WEBSITE){
                ivSugIcon.setBackgroundResource(R.mipmap.sug_icon_website);
            }else if(item.getmType() == SearchPresenter.sugType.SUG_LIVE){
                ivSugIcon.setBackgroundResource(R.mipmap.sug_icon_live);
            }else if(item.getmType() == SearchPresenter.sugType.SUG_PIC){
                ivSugIcon.setBackgroundResource(R.mipmap.sug_icon_pic);
            }else{
                LogUtils.e(TAG,"invalid sug type in list.");
                return;
            }

            // The three parts are prepared by the presenter, and read in order they spell out the
            // item's name.
            TextView tvKwBefore = (TextView) holder.getView(R.id.search_sug_text_left);
            tvKwBefore.setText(item.getmBeforeKeyWord());

            TextView tvKw = (TextView) holder.getView(R.id.search_sug_text_key_word);
            tvKw.setText(item.getmKeyWord());

            TextView tvKwAfter = (TextView) holder.getView(R.id.search_sug_text_right);
            tvKwAfter.setText(item.getmAfterKeyWord());
        }
    }
}
