/*
 * Test screen for automated tests that changes stored flags and the channel id at runtime.
 * onCreate wires four buttons that write PrefKeys.openVideoRecommend and PrefKeys.openFeedPanorama
 * as true or false into ConfigManager, each followed by a toast. It then fills two input hints
 * with the current supply id and version code. The supply-id button parses the typed integer and
 * hands it to the shared CacheManager's clearCacheWithChannel, toasting only once the clean
 * callback fires. The version-code button rejects empty input and otherwise shows a restart toast.
 */
package com.baidu.vrbrowser2d.ui.mine.channel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.GeneralUtils;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.cache.CacheManager;
import com.baidu.vrbrowser.utils.constants.PrefKeys;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.SimpleAppBarFragment;

/**
 *
 * 专门用来进行自动化测试的页面。
 */

public class AutomationActivity extends SimpleAppBarFragment {
    /**
     * Holds the new supply id; its text is read when the modify button is clicked, so whatever is
     * typed at that moment is what gets parsed.
     */
    private EditText supplyIdEditText;
    private EditText versionCodeEditText;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only writes the flag into ConfigManager and toasts; this screen never reads the flag
        // back, so any visible effect depends on code that later reads
        // PrefKeys.openVideoRecommend.
        final Button closeRecommend = (Button)findViewById(R.id.close_video_recommend);
        closeRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 动态开启或者关闭视频推荐功能
                ConfigManager.getInstance().putBoolean(PrefKeys.openVideoRecommend, false);
                Toast.makeText(AutomationActivity.this, "已关闭视频推荐功能!", Toast.LENGTH_LONG)
                        .show();
            }
        });
        // Mirror of the close button: same key, value true.
        final Button openRecommend = (Button)findViewById(R.id.open_video_recommend);
        openRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 动态开启或者关闭视频推荐功能
                ConfigManager.getInstance().putBoolean(PrefKeys.openVideoRecommend, true);
                Toast.makeText(AutomationActivity.this, "已开启视频推荐功能!", Toast.LENGTH_LONG)
                        .show();

            }
        });
        // Same pattern as the video-recommend pair, but for PrefKeys.openFeedPanorama, written as
        // false here.
        final Button closeFeedPanorama = (Button)findViewById(R.id.close_feed_panorama);
        // 动态开启或者关闭feed全景功能
        closeFeedPanorama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigManager.getInstance().putBoolean(PrefKeys.openFeedPanorama, false);
                Toast.makeText(AutomationActivity.this, "已关闭feed全景功能!", Toast.LENGTH_LONG)
                        .show();
            }
        });
        // Counterpart of the close button: writes true under the same key.
        final Button openFeedPanorama = (Button)findViewById(R.id.open_feed_panorama);
        // 动态开启或者关闭feed全景功能
        openFeedPanorama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigManager.getInstance().putBoolean(PrefKeys.openFeedPanorama, true);
                Toast.makeText(AutomationActivity.this, "已开启feed全景功能!", Toast.LENGTH_LONG)
                        .show();
            }
        });

        // The hint embeds the current supply id through %d, for example 当前SupplyId=12 when
        // GeneralUtils returns 12, so the tester sees the old value before replacing it.
        supplyIdEditText = (EditText)findViewById(R.id.edit_supplyid);
        String hint = String.format("当前SupplyId=%d，在此输入新值!",
                GeneralUtils.getSupplyId(getApplicationContext() ));
        supplyIdEditText.setHint(hint);
        // 动态修改supply id
        final Button modifySupplyId = (Button)findViewById(R.id.btn_supplyid);
        modifySupplyId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String supplyId = supplyIdEditText.getText().toString();
                // Empty or non-integer input fails to parse and is rejected with a toast before
                // any cache is cleared.
                int newChannelId;
                try {
                    // Values beyond int range, such as 3000000000, also throw
                    // NumberFormatException and take the same error toast path.
                    newChannelId = Integer.parseInt(supplyId);
                } catch (NumberFormatException e) {
                    Toast.makeText(AutomationActivity.this, "输入错误，请重新输入!", Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                // The parsed id is passed as typed, with no range check, so zero or negative
                // numbers also reach clearCacheWithChannel; the success toast waits for
                // CacheManager to call onCleaned, and its size arguments are ignored.
                CommonModelEntry.getInstance().getCacheManager().clearCacheWithChannel(newChannelId, new CacheManager.CleanListener() {
                    @Override
                    public void onCleaned(long l, String s) {
                        // Posted through runOnUiThread so the toast is created on the UI thread,
                        // whichever thread CacheManager uses for onCleaned.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AutomationActivity.this, "已修改，请重启app!", Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                    }
                });
            }
        });

        // Same hint pattern as the supply id, showing the version code that ApplicationUtils
        // reports for this app.
        versionCodeEditText = (EditText)findViewById(R.id.edit_versioncode);
        String hint2 = String.format("当前VersionCode=%d，在此输入新值!",
                ApplicationUtils.getVersionCode(getApplicationContext()));
        versionCodeEditText.setHint(hint2);
        final Button modifyVersionCode = (Button)findViewById(R.id.btn_versioncode);
        modifyVersionCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String versionCode = versionCodeEditText.getText().toString();
                // Only emptiness is checked: any non-empty text, even non-numeric text such as
                // abc, passes and reaches the restart toast.
                if (versionCode == null || versionCode.isEmpty()) {
                    Toast.makeText(AutomationActivity.this, "输入错误，请重新输入!", Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                Toast.makeText(AutomationActivity.this, "已修改，请重启app!", Toast.LENGTH_LONG)
                        .show();
            }
        });

    }

    /**
     * Supplies this screen's layout resource through the supertype's getLayoutId hook.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.mine_channel_automation_act;
    }
}
