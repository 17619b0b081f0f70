/*
 * Fragment for one search tab: it shows a suggestion list, or a no-result message when the list is
 * empty, and turns a tapped row into a report plus a click event for the shared SearchPresenter
 * singleton. The tab id and page source come from the fragment arguments in onCreate. The views
 * are looked up in onViewCreated, so data set before then is handled by the null checks. The
 * switchTo methods carry out the navigation that SearchTagView asks for, opening a video or app
 * detail page or a web view, or posting a UnityEntryEvent. setPresenter ignores its argument, and
 * every presenter call goes through SearchPresenter.getInstance().
 */
package com.baidu.vrbrowser2d.ui.search;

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
import com.baidu.vrbrowser.report.events.AppPageStatisticEvent;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.app.AppDetailActivity;
import com.baidu.vrbrowser2d.ui.unity.UnityEntryEvent;
import com.baidu.vrbrowser2d.ui.video.VideoPreviewDetailActivity;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchTagBase extends Fragment implements SearchContract.SearchTagView, AdapterView.OnItemClickListener {
    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private String TAG = this.getClass().getSimpleName();

    private ListView mLVSearchResults;
    private TextView mTVSearchWithoutResult;
    private SearchSugAdapter mSearchSugAdapter;
    private int tagId = 0;
    /**
     * This default is always overwritten in onCreate; Bundle.getInt returns 0 for a missing key.
     */
    private int searchPageFrom = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments Bundle; otherwise getArguments() is null
        // and this line throws.
        tagId = getArguments().getInt("tagId");
        searchPageFrom = getArguments().getInt("searchPageFrom");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.search_tag_base, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LogUtils.d(TAG, "onViewCreated + " + toString());

        // These fields stay null until the view exists, which is why setSearchedSugAdapter checks
        // them.
        mLVSearchResults = (ListView)view.findViewById(R.id.search_sug_list);
        mLVSearchResults.setOnItemClickListener(this);

        mTVSearchWithoutResult = (TextView)view.findViewById(R.id.search_sug_without_result);
    }

    @Override
    public void setPresenter(SearchContract.Presenter presenter){

    }
    @Override
    public void setSearchedSugAdapter(List data){
        // The list must not be null; an empty list hides the list view and shows the no-result
        // text.
        if(data.isEmpty()){
            if(mLVSearchResults != null)
                mLVSearchResults.setVisibility(View.GONE);

            if(mTVSearchWithoutResult != null)
                mTVSearchWithoutResult.setVisibility(View.VISIBLE);
        }else{
            if(mLVSearchResults != null)
                mLVSearchResults.setVisibility(View.VISIBLE);

            if(mTVSearchWithoutResult != null)
                mTVSearchWithoutResult.setVisibility(View.GONE);

            // getHost() is null while the fragment is detached; in that case, or before the list
            // view exists, the data is not shown.
            if(getHost() != null && mLVSearchResults != null) {
                // A new adapter is made on every call, while notifySugDataChanged refreshes only
                // the adapter built most recently.
                mSearchSugAdapter = new SearchSugAdapter(getActivity(), data, R.layout.search_list_item);
                mLVSearchResults.setAdapter(mSearchSugAdapter);
            }
        }
    }

    @Override
    public void notifySugDataChanged(){
        if(mSearchSugAdapter != null) {
            mSearchSugAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.d(TAG, String.format("item %d clicked, id is: %d", position, id));
        TextView tvTitleLeft = (TextView)view.findViewById(R.id.search_sug_text_left);
        TextView tvTitleMatched = (TextView)view.findViewById(R.id.search_sug_text_key_word);
        TextView tvTitleRight = (TextView)view.findViewById(R.id.search_sug_text_right);

        // The row shows the suggestion in three parts split around the matched keyword, so "my " +
        // "vr" + " game" is joined back into "my vr game".
        String searchResultWord = tvTitleLeft.getText().toString() + tvTitleMatched.getText().toString() +
                                    tvTitleRight.getText().toString();

        String strUserInput = "";
        // The typed text is read only when the host is a SearchActivity; otherwise an empty string
        // is reported.
        if((getActivity() != null) && (getActivity() instanceof SearchActivity)){
            strUserInput = ((SearchActivity)getActivity()).getEditTextContent();
        }
        int searchWordFrom = SearchPresenter.getInstance().getSearchWordFrom();
        // Reporting happens before the click is handled, and position + 1 turns the zero-based row
        // index into a one-based rank, so the first row is reported as 1.
        SearchPresenter.getInstance().reportSearchContent(searchPageFrom, searchResultWord, searchWordFrom,position+1,strUserInput);
        SearchPresenter.getInstance().HandleItemClickEvent(tagId, position, id);
    }

    @Override
    public void switchToVideoDetailActivity(long id, ArrayList<Integer> idList, String name){
        Bundle bundle = new Bundle();
        // The long id is narrowed to int, so only its low 32 bits reach the detail page.
        bundle.putInt("videoId", (int)id);
        bundle.putInt("pageFrom", 4);
        bundle.putString("videoName", name);

        Intent intent = new Intent(getActivity(), VideoPreviewDetailActivity.class);
        // The id list goes in as a serializable ArrayList extra next to the bundle values.
        intent.putExtra("videoIdList", idList);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    @Override
    public void switchToAppDetailActivity(int id){
        Bundle bundle = new Bundle();
        bundle.putInt("appId", id);

        // The enum is passed by ordinal, so reordering AppMode changes the number the detail page
        // receives.
        bundle.putInt("AppMode", AppPageStatisticEvent.AppMode.AppMode_Default.ordinal());

        Intent intent = new Intent(getActivity(), AppDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void switchToUnityActivity(String siteUrl, String siteName){
        // Nothing is started here: the scene parameters are packed into JSON and posted as a
        // UnityEntryEvent for an EventBus subscriber to act on.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("scene", "SiteScene");
        jsonObject.addProperty("siteurl", siteUrl);
        jsonObject.addProperty("sitetitle", siteName);

        Bundle extras = new Bundle();
        extras.putString("param", jsonObject.toString());
        extras.putInt("activityFrom", 1);
        extras.putString("titleFrom", siteName);
        EventBus.getDefault().post(new UnityEntryEvent(getActivity(), extras));
    }

    @Override
    public void switchToWebView(String url, int source){
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("viewUrl", url);
        intent.putExtra("webpagesource", source);

        startActivity(intent);
    }

    /**
     * The suggestion list is bound to views through BaseAbsAdapter's holdItem callback.
     */
    class SearchSugAdapter extends BaseAbsAdapter<SearchPresenter.SearchSugData>{
        private List<SearchPresenter.SearchSugData> mListData;
        SearchSugAdapter(Context context, List<SearchPresenter.SearchSugData> mDatas, int mLayoutId){
            super(context, mDatas, mLayoutId);
            mListData = mDatas;
        }

        @Override
        public void holdItem(ViewHolder holder, SearchPresenter.SearchSugData item){
            ImageView iv = holder.getView(R.id.search_sug_image);
            // The icon depends on the suggestion type; an unknown type is logged and the method
            // returns before any of the row's texts are set.
            if(item.getmType() == SearchPresenter.SugType.SUG_VIDEO){
                iv.setBackgroundResource(R.mipmap.sug_icon_video);
            }else if(item.getmType() == SearchPresenter.SugType.SUG_APP){
                iv.setBackgroundResource(R.mipmap.sug_icon_app);
            }else if(item.getmType() == SearchPresenter.SugType.SUG_WEBSITE){
                iv.setBackgroundResource(R.mipmap.sug_icon_website);
            }else if(item.getmType() == SearchPresenter.SugType.SUG_LIVE){
                iv.setBackgroundResource(R.mipmap.sug_icon_live);
            }else if(item.getmType() == SearchPresenter.SugType.SUG_PIC){
                iv.setBackgroundResource(R.mipmap.sug_icon_pic);
            }else if(item.getmType() == SearchPresenter.SugType.SUG_SEARCH){
                iv.setBackgroundResource(R.mipmap.sug_icon_search);
            } else {
                LogUtils.e(TAG, "invalid sug type in list.");
                return;
            }
            // The three texts are filled separately around the keyword; onItemClick relies on
            // these same three view ids to rebuild the full word.
            TextView tvBeforeKeyword = holder.getView(R.id.search_sug_text_left);
            tvBeforeKeyword.setText(item.getmBeforeKeyWord());

            TextView tvKeyword = holder.getView(R.id.search_sug_text_key_word);
            tvKeyword.setText(item.getmKeyWord());

            TextView tvAfterKeyword = holder.getView(R.id.search_sug_text_right);
            tvAfterKeyword.setText(item.getmAfterKeyWord());
        }
    }
}
