/*
 * Shows the channel test menu as a list of MineItem rows and performs each row's action on click.
 * onCreateView builds a MutiLayoutAdapter over the fixed mineItems list and dispatches on
 * item.mCategory. Three rows switch the channel id through clearCacheWithChannel, three clear
 * caches through CacheManager, two copy an identifier to the clipboard, and one opens a topic page
 * through PageNavigator. Asynchronous cache callbacks report back through showTip, which moves to
 * the host activity's UI thread. A separate button opens AutomationActivity, and ChannelPresenter
 * attaches itself through setPresenter and bindPresenter.
 */
package com.baidu.vrbrowser2d.ui.mine.channel;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.base.BaseFragment;
import com.baidu.sw.library.utils.GeneralUtils;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.cache.CacheManager;
import com.baidu.vrbrowser.report.Reporter2;
import com.baidu.vrbrowser.utils.ObjectHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.mine.MineItem;
import com.baidu.vrbrowser2d.ui.mine.MutiLayoutAdapter;
import com.baidu.vrbrowser2d.utils.PageNavigator;

import java.util.ArrayList;
import java.util.List;

public class ChannelFragment extends BaseFragment implements ChannelContract.ChannelView {

    private ListView channelListView;

    /**
     * Created in onCreateView; refreshList and onResume call notifyDataSetChanged on it, so both
     * assume onCreateView has already run.
     */
    private MutiLayoutAdapter adapter;

    /**
     * Set only through bindPresenter.
     */
    ChannelContract.ChannelPresenterApi presenter;

    /**
     * Receives the presenter as Object and casts it, so passing anything that is not a
     * ChannelPresenterApi throws ClassCastException before bindPresenter runs.
     */
    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((ChannelContract.ChannelPresenterApi) presenter);
    }

    public static ChannelFragment newInstance() {
        return new ChannelFragment();
    }

    /**
     * Fixed menu model in display order. The div entries are ITEM_TYPE_DIVISION separators, and
     * the click switch below has no case for them, so tapping a separator does nothing.
     */
    private final List<MineItem> mineItems = new ArrayList<MineItem>(){{
        add(new MineItem("测试环境",
                MineItem.Category.MINE_PAGE_ITEM_CHANNEL_TEST,
                MineItem.Type.ITEM_TYPE_BUTTON));
        add(new MineItem("正式环境",
                MineItem.Category.MINE_PAGE_ITEM_CHANNEL_OFFICIAL,
                MineItem.Type.ITEM_TYPE_BUTTON));
        add(new MineItem("华为渠道",
                MineItem.Category.MINE_PAGE_ITEM_CHANNEL_HUAWEI,
                MineItem.Type.ITEM_TYPE_BUTTON));
        add(new MineItem("div",
                MineItem.Category.MINE_PAGE_ITEM_DIVISION,
                MineItem.Type.ITEM_TYPE_DIVISION));
        add(new MineItem("清理部分缓存",
                MineItem.Category.MINE_PAGE_ITEM_CHANNEL_CLEANCOMMONCACHE,
                MineItem.Type.ITEM_TYPE_BUTTON));
        add(new MineItem("清理所有缓存",
                MineItem.Category.MINE_PAGE_ITEM_CHANNEL_CLEANALLCACHE,
                MineItem.Type.ITEM_TYPE_BUTTON));
        add(new MineItem("置为新用户",
                MineItem.Category.MINE_PAGE_ITEM_CHANNEL_NEWUSER,
                MineItem.Type.ITEM_TYPE_BUTTON));
        add(new MineItem("div",
                MineItem.Category.MINE_PAGE_ITEM_DIVISION,
                MineItem.Type.ITEM_TYPE_DIVISION));
        add(new MineItem("复制CUID",
                MineItem.Category.MINE_PAGE_ITEM_CHANNEL_CUID,
                MineItem.Type.ITEM_TYPE_BUTTON));
        add(new MineItem("复制XUID",
                MineItem.Category.MINE_PAGE_ITEM_CHANNEL_XUID,
                MineItem.Type.ITEM_TYPE_BUTTON));
        add(new MineItem("精选专题",
                MineItem.Category.MINE_PAGE_ITEM_CHANNEL_HISTORYTOPIC,
                MineItem.Type.ITEM_TYPE_BUTTON));
    }};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.mine_channel_frag, container, false);
        channelListView = (ListView) root.findViewById(R.id.channel_list_view);

        adapter = new MutiLayoutAdapter(getActivity(), mineItems);
        channelListView.setAdapter(adapter);
        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter at the clicked position, and a null item skips
                // all handling.
                final MineItem item = (MineItem) parent.getAdapter().getItem(position);
                if (item != null) {
                    // The row's value label; findViewById yields null if the clicked row has no
                    // such view, and only the two cache-clear cases pass it on to showTip.
                    final TextView textView = (TextView)view.findViewById(R.id.mine_item_button_value);
                    switch (item.mCategory) {
                        case MINE_PAGE_ITEM_CHANNEL_TEST:
                            String tips = "已为您切换为测试环境并清理所有缓存数据，重启app后生效！";
                            // Each environment row passes a channel id and a restart tip to
                            // switchChannel: 测试环境 uses 0, 正式环境 uses 12345, 华为渠道 uses 10004.
                            switchChannel(0, tips);
                            break;
                        case MINE_PAGE_ITEM_CHANNEL_OFFICIAL:
                            String tips2 = "已为您切换为正式环境并清理所有缓存数据，重启app后生效！";
                            switchChannel(12345, tips2);
                            break;
                        case MINE_PAGE_ITEM_CHANNEL_HUAWEI:
                            String tips3 = "已为您切换为华为渠道并清理所有缓存数据，重启app后生效！";
                            switchChannel(10004, tips3);
                            break;
                        case MINE_PAGE_ITEM_CHANNEL_CLEANCOMMONCACHE:
                            // 清理部分缓存
                            CommonModelEntry.getInstance().getCacheManager().clearCacheAsync(new CacheManager.SizeListener() {
                                @Override
                                public void onSize(long l, String s) {
                                    showTip(String.format("已为您清理缓存！"), textView);
                                }
                            });
                            break;
                        case MINE_PAGE_ITEM_CHANNEL_CLEANALLCACHE:
                            // 清理所有缓存
                            CommonModelEntry.getInstance().getCacheManager().clearAllCacheAsync(new CacheManager.SizeListener() {
                                @Override
                                public void onSize(long l, String s) {
                                    showTip(String.format("已为您清理所有缓存，重启app后生效！"), textView);
                                }
                            });
                            break;
                        case MINE_PAGE_ITEM_CHANNEL_NEWUSER:
                            // 置为新用户
                            CommonModelEntry.getInstance().getCacheManager().clearAllCacheAsync(new CacheManager.SizeListener() {
                                @Override
                                public void onSize(long l, String s) {
                                    showTip(String.format("已还原为新用户，并清理所有缓存共计：%s，重启app后生效！", s), null);
                                }
                            });
                            break;
                        case MINE_PAGE_ITEM_CHANNEL_CUID:
                            // 复制cuid到剪贴板
                            String cuid = GeneralUtils.getCuid();
                            copyToClipboard("cuid", cuid);
                            Toast.makeText(getHostActivity(),
                                    "已为您复制到剪贴板！", Toast.LENGTH_LONG)
                                    .show();
                            break;
                        case MINE_PAGE_ITEM_CHANNEL_XUID:
                            // 复制xuid到剪贴板
                            String xuid = Reporter2.getInstance().getXuid();
                            copyToClipboard("xuid", xuid);
                            Toast.makeText(getHostActivity(),
                                    "已为您复制到剪贴板！", Toast.LENGTH_LONG)
                                    .show();
                            break;
                        case MINE_PAGE_ITEM_CHANNEL_HISTORYTOPIC:
                            // Opens the topic feed URI through PageNavigator, with the page title
                            // carried in the bundle under topic_title.
                            final Bundle bundle = new Bundle();
                            String title = "精选专题";
                            bundle.putString("topic_title", title);
                            String uri = "heichaapp://historyfeed?type=3";
                            PageNavigator.openUrl(getHostActivity(), uri, bundle);
                            break;
                    }
                }
            }
        });

        // 新增测试页面，自动化测试使用
        final Button openAutomation = (Button) root.findViewById(R.id.open_automation);
        openAutomation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(AutomationActivity.class);
            }
        });

        return root;
    }

    /**
     * Clears the cache for the given channel id and shows the tip once CacheManager reports
     * onCleaned; the cleaned size arguments are ignored.
     */
    private void switchChannel(int newChannelId, final String tips) {
        CommonModelEntry.getInstance().getCacheManager().clearCacheWithChannel(newChannelId, new CacheManager.CleanListener() {
            @Override
            public void onCleaned(long l, String s) {
                showTip(tips, null);
            }
        });
    }

    /**
     * Cache callbacks may arrive off the main thread and after the page was left. The tip is
     * shown on the activity's UI thread, or not at all once the fragment is detached. A non-null
     * sizeView is set to "无" first.
     */
    private void showTip(final String tips, final TextView sizeView) {
        // The activity is captured once here, so the Runnable toasts on that same instance even if
        // the fragment detaches before the Runnable runs.
        final Activity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sizeView != null) {
                    sizeView.setText("无");
                }
                Toast.makeText(activity, tips, Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    /**
     * 复制到剪贴板
     *
     * @param text
     */
    private void copyToClipboard(String label, String text) {
        // Requires an attached fragment, because the clipboard service is reached through
        // getActivity(); the row click handlers are its only callers.
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(label, text);
        clipboardManager.setPrimaryClip(clipData);
    }

    @Override
    public void refreshList() {
        // mineItems is not modified in this class, so this only redraws the same rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows each time the page returns to the foreground, for example after coming
        // back from AutomationActivity.
        adapter.notifyDataSetChanged();
    }

    /**
     * associate the channel fragment and the presenter.
     * @param presenter the presenter.
     */
    public void bindPresenter(ChannelContract.ChannelPresenterApi presenter) {
        // Null handling is delegated to ObjectHelper.checkNotNull before the presenter is stored.
        ObjectHelper.checkNotNull(presenter);
        this.presenter = presenter;
    }

    @Override
    public boolean isViewAdded() {
        // Reports Fragment.isAdded, which is true only while the fragment is attached to an
        // activity.
        return isAdded();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void finishView() {
        // Finishes the host activity, closing the whole channel page, so the fragment must be
        // attached when this is called.
        getActivity().finish();
    }

}
