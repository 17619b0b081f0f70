/*
 * Hosts the main screen: a bottom RadioGroup of tab buttons over a fragment container, with a
 * presenter deciding what each lifecycle event, intent and tab click means. onCreate builds the
 * view and creates the presenter. It then attaches a click listener to each RadioGroup child,
 * which turns a button id into a fragment id through MainPresenter.TAB_ORDER and forwards it to
 * the presenter. Tab changes made in code go the other way, through
 * MainPresenter.fragmentPositions to a button and performClick, so they pass through that same
 * listener. The presenter calls back through the MainContract.View methods to add, hide and show
 * tab fragments, dialogs and activities.
 */
package com.baidu.vrbrowser2d.ui.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.common.bean.channelaction.ActionType;
import com.baidu.vrbrowser.common.bean.channelaction.ChannelActionBean;
import com.baidu.vrbrowser.report.events.ProcessStartupEvent;
import com.baidu.vrbrowser.utils.ObjectHelper;
import com.baidu.vrbrowser.utils.ServerConfig;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.analytics.Analytics;
import com.baidu.vrbrowser.utils.statistics.StatisticsLog;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.StatisticActivity;
import com.baidu.vrbrowser2d.ui.channelaction.ImageActionFragment;
import com.baidu.vrbrowser2d.ui.dialog.NoGyroDialogFragment;
import com.baidu.vrbrowser2d.utils.PageNavigator;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends StatisticActivity implements MainContract.View {
	private static final String TAG = "MainActivity";
	/**
	 * Indexed by fragment id, not by button position: setTabTitles gives button tab_N the title
	 * TAB_TITLES[TAB_ORDER[N]].
	 */
	public static final String[] TAB_TITLES = {"精选", "发现", "好玩", "我的", "导航"};
	/**
	 * Fragment tags indexed by fragment id like TAB_TITLES; switchFragment and addFragments
	 * register fragments under them, and the switchToTab name methods match names against them.
	 */
	public static final String[] TAB_TAGS = {"homeTab", "videoTab", "appTab", "mineTab", "navTab"};
	private MainContract.Presenter presenter;
	private RadioGroup radioGroup;
	/**
	 * Taken from the launching intent only on a fresh start and consumed once in
	 * onResumeFragments; null means nothing is pending.
	 */
	private String pushNavigationUrl = null;

	@Override
	public void setPresenter(Object presenter) {
		// Casts without a check, so a presenter of any other type throws ClassCastException here.
		this.bindPresenter((MainContract.Presenter)presenter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.info(TAG, "onCreate task id: " + getTaskId());
		super.onCreate(savedInstanceState);

		Analytics.logEvent("MainActivity Create");
		Analytics.getTracker().trackEvent("MainActivity onCreate");
		EventBus.getDefault().post(new ProcessStartupEvent(ProcessStartupEvent.StartupType.kMainProcess));

		// The layout must be set before findViewById below, or radioGroup would be null and
		// setTabTitles would fail.
		this.setContentView(R.layout.activity_main);
		this.setupStatusBar();

		presenter = new MainPresenter(this);

		radioGroup = (RadioGroup)findViewById(R.id.radioGroupTabBottom);
		this.setTabTitles();

		// A non-null bundle means the activity is being recreated, so the presenter restores its
		// state instead of building it anew.
		if (savedInstanceState != null) {
			presenter.restoreState();
		} else {
			presenter.initialize();
		}

		// Every child of the group gets a listener, including any that is not one of tab_0 to
		// tab_3; getTabIndex sends those to onNonTabClicked.
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			radioGroup.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int idBtn = getTabIndex(v);
					if (MainPresenter.FRAGMENT_NONE != idBtn) {
						ObjectHelper.requireNonNull(presenter);
						presenter.selectTab(idBtn);
						// curFragmentId is inherited; recording the selection here lets
						// onResumeFragments click the same tab again after a resume.
						curFragmentId = idBtn;
						presenter.onTabChanged();
					} else {
						ObjectHelper.requireNonNull(presenter);
						presenter.onNonTabClicked();
					}
				}
			});
		}

        requestStoragePermission();
        Bundle bundle = this.getIntent().getExtras();

		presenter.handleExtras(bundle);
		startupFlag = true;
		Uri uri = this.getIntent().getData();
		Logger.info(TAG, String.format("onStart uri:%s", uri));
		ObjectHelper.requireNonNull(presenter);
		// Called on every creation and again from onNewIntent; the uri is null when the intent
		// carries no data.
		presenter.handleIntentUri(uri);

		if (savedInstanceState == null) {
			// Reading the extra only on a fresh start keeps a recreated activity from opening the
			// same page a second time.
			pushNavigationUrl = getIntent().getStringExtra("pushNavigationUrl");
		}

        // init statistic log
        if (ServerConfig.isReleaseChannel()) {
            StatisticsLog baiduLog = new StatisticsLog("YOUR_STAT_APP_ID");
            String channelId = StatisticsLog.CHANNEL;
            baiduLog.init(getApplicationContext(), channelId);
        }
	}
    /**
     * Asks for write access to external storage only when StorageHelper reports that making its SD
     * directory failed; any exception is printed and ignored.
     */
    private void requestStoragePermission(){
        try {
            boolean storage_permission = StorageHelper.getMakeSDDirSuccess();
            if(!storage_permission) {
                // Request code 100 is the one onRequestPermissionsResult matches; changing it here
                // means changing it there too.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 100: {
                if (grantResults != null && grantResults.length > 0) {
                    // Only the first result is checked, since exactly one permission is requested.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        String lastStoreage = ConfigManager.getInstance().getString("LastStorage");
                        StorageHelper.getSaveDir();
                        // An empty "LastStorage" setting means no storage choice was recorded; if
                        // the SD directory can now be made, phone storage is switched off.
                        if(lastStoreage.isEmpty() && StorageHelper.getMakeSDDirSuccess()){
                            StorageHelper.setPhoneStorage(false);
                        }
                    }
                }
                break;
            }
        }
    }
	@Override
	public void switchFragment(Fragment from, Fragment to, int toFragmentId) {
		// A null target does nothing, and the current fragment stays visible.
		if (null == to) return;

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (null != from) {
			fragmentTransaction.hide(from);
		}

		if (!to.isAdded()) {
			// The first time a fragment is shown it is added under its TAB_TAGS entry, so
			// toFragmentId must be a valid index into TAB_TAGS.
			fragmentTransaction.add(R.id.viewGroupFragments, to, TAB_TAGS[toFragmentId]);
		} else {
			fragmentTransaction.show(to);
		}

		// commitAllowingStateLoss does not throw when called after the activity state is saved; a
		// change made then may be lost on recreation.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@TargetApi(21)
	private void setupStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			// FLAG_TRANSLUCENT_STATUS overrides setStatusBarColor, so it is cleared before the
			// transparent colour is applied.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			View decorView = window.getDecorView();
			decorView.setSystemUiVisibility(flags);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
		// Lollipop and above get a fully transparent status bar; KitKat only supports the
		// translucent flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(0x00000000);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@Override
	public void showNoGyroDialog() {
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragtTransaction = fragmentManager.beginTransaction();
			// Looking the dialog up by tag first keeps repeated calls from stacking several
			// copies.
			NoGyroDialogFragment currentNoGyroDialogFgt = (NoGyroDialogFragment)fragmentManager.findFragmentByTag("no_gyro");
			if (null == currentNoGyroDialogFgt) {
				currentNoGyroDialogFgt = new NoGyroDialogFragment();
				fragtTransaction.add(currentNoGyroDialogFgt, "no_gyro");
				fragtTransaction.commitAllowingStateLoss();
			}
			fragtTransaction.show(currentNoGyroDialogFgt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showChannelAction(ChannelActionBean actionBean) {
		if (null == actionBean) {
			return;
		}

		// Only IMAGE actions are shown; beans of any other type are ignored.
		if (actionBean.getType() == ActionType.IMAGE) {
				try {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragtTransaction = fragmentManager.beginTransaction();
					// An existing dialog found by tag is reused as it is and does not receive the
					// new actionBean.
					ImageActionFragment imageActionDialog = (ImageActionFragment)fragmentManager.findFragmentByTag("imageActionDialog");
					if (null == imageActionDialog) {
						imageActionDialog = new ImageActionFragment();
						imageActionDialog.setActionBean(actionBean);

						fragtTransaction.add(imageActionDialog, "imageActionDialog");
						fragtTransaction.commitAllowingStateLoss();
						Logger.info("ChannelActionTag", String.format("[MainActivity showChannelAction] new ImageActionFragment"));
					}
					fragtTransaction.show(imageActionDialog);
					Logger.info("ChannelActionTag", String.format("[MainActivity showChannelAction] show ImageActionFragment"));
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error("ChannelActionTag", String.format("[MainActivity showChannelAction] Exception!"));
				}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.getTracker().trackEvent("MainActivity onStart");
		ObjectHelper.requireNonNull(presenter);
		presenter.handleStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getTracker().trackEvent("MainActivity onResume");
		ObjectHelper.requireNonNull(presenter);
		presenter.handleResume();
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		Analytics.getTracker().trackEvent("MainActivity onResumeFragments");
		ObjectHelper.requireNonNull(presenter);
		// With no recorded tab the home tab is clicked; otherwise the recorded one is clicked
		// again.
		if (curFragmentId < 0) {
			this.clickTab(MainPresenter.TAB_HOME);
		} else {
			int fid = curFragmentId;
			// The field is reset before clicking because the click listener sets curFragmentId
			// back to the chosen tab.
			curFragmentId = MainPresenter.FRAGMENT_INVALID;
			this.clickTab(fid);
		}

		// Opened here rather than in onCreate, so it runs after the tab fragments are resumed,
		// then cleared so it opens only once.
		if (pushNavigationUrl != null) {
			PageNavigator.open(this, this.pushNavigationUrl);
			pushNavigationUrl = null;
		}
	}

	@Override
	protected void onDestroy() {
		// startupFlag is inherited and set again in onCreate.
		startupFlag = false;
		if (null != presenter) {
			presenter.unregisterEventBus();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		ObjectHelper.requireNonNull(presenter);
		// super.onBackPressed is not called, so the activity closes on back only if the presenter
		// closes it.
		presenter.handleBackPressed();
	}

	public void switchToTab(int fragmentId) {
		Analytics.getTracker().trackEvent("MainActivity switchFragmentInMainActivity");
		ObjectHelper.requireNonNull(radioGroup);
		// Selection goes through the tab's click listener, so the presenter sees it as if the user
		// had tapped the tab.
		this.clickTab(fragmentId);
		if (MainPresenter.TAB_VIDEO == fragmentId) {
			ObjectHelper.requireNonNull(presenter);
			presenter.onVideoTabSelected();
		}
	}

	public void switchToTabByName(String fragmentName) {
		Analytics.getTracker().trackEvent("MainActivity switchFragmentInMainActivity");
		// Linear search over TAB_TAGS; an unknown name does nothing, and a null name throws
		// NullPointerException.
		for(int i = 0; i < TAB_TAGS.length; ++i) {
			if (fragmentName.equals(TAB_TAGS[i])) {
				this.switchToTab(i);
				break;
			}
		}
	}

	public void switchToTabWithPage(String fragmentName, String pageName, String categoryName) {
		Analytics.getTracker().trackEvent("MainActivity switchFragmentInMainActivity");
		for(int i = 0; i < TAB_TAGS.length; ++i) {
			if (fragmentName.equals(TAB_TAGS[i])) {
				Analytics.getTracker().trackEvent("MainActivity switchFragmentInMainActivity");
				ObjectHelper.requireNonNull(radioGroup);
				this.clickTab(i);
				// Only the video tab takes a page and category; any other matching tab is just
				// switched to.
				if (MainPresenter.TAB_VIDEO == i) {
					ObjectHelper.requireNonNull(presenter);
					presenter.openPage(pageName, categoryName);
				}
				break;
			}
		}
	}

	@Override
	public void closeActivity() {
		// timerDisabled is an inherited field set before finish.
		timerDisabled = true;
		this.finish();
	}

	public void bindPresenter(MainContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public boolean isAlive() {
		// Becomes false as soon as finish has been called, even before the activity is destroyed.
		return !this.isFinishing();
	}

	@Override
	public void launchActivityForResult(Intent intent, int requestCode) {
		this.startActivityForResult(intent, requestCode);
	}

	@Override
	public void reportAppUseTime(boolean fromForeground) {
		this.reportUseTime(fromForeground);
	}

	@Override
	public void launchActivityClass(Class<?> clazz) {
		// Goes through the overridden startActivity below, so this launch also fades.
		this.startActivity(new Intent(this, clazz));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		Logger.info(TAG, "onNewIntent uri:" + uri);
		ObjectHelper.requireNonNull(presenter);
		presenter.handleIntentUri(uri);
		// Unlike onCreate, the page opens at once, because the activity already exists.
		String url = intent.getStringExtra("pushNavigationUrl");
		if (url != null) {
			PageNavigator.open(this, url);
		}

	}

	@Override
	public void launchActivity(Intent intent) {
		this.startActivity(intent);
	}

	@Override
	public void addFragments(Fragment[] fragments) {
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// fragments is in button order: fragments[i] is tagged by the fragment id TAB_ORDER[i], so
		// it must hold no more entries than TAB_ORDER.
		for(int i = 0; i < fragments.length; ++i) {
			transaction.add(R.id.viewGroupFragments, fragments[i],
					TAB_TAGS[MainPresenter.TAB_ORDER[i]]);
			// Only the home fragment starts visible; all others are added hidden so switchFragment
			// can show them later.
			if (MainPresenter.TAB_ORDER[i] == MainPresenter.TAB_HOME) {
				transaction.show(fragments[i]);
			} else {
				transaction.hide(fragments[i]);
			}
		}

		transaction.commitAllowingStateLoss();
	}

	// Maps a bottom tab button to its fragment index, or -1 for any other view
	private int getTabIndex(View v) {
		// For example, if TAB_ORDER[1] were 2, a click on tab_1 would return 2 and select fragment
		// 2.
		return v.getId() == R.id.tab_0 ? MainPresenter.TAB_ORDER[0] : (v.getId() == R.id.tab_1 ? MainPresenter.TAB_ORDER[1] : (v.getId() == R.id.tab_2 ? MainPresenter.TAB_ORDER[2] : (v.getId() == R.id.tab_3 ? MainPresenter.TAB_ORDER[3] : MainPresenter.FRAGMENT_NONE)));
	}

	private View findTabView(int tabId) {
		View view = null;
		// fragmentPositions maps a fragment id to a button position; a position outside 0 to 3
		// leaves view null and clickTab does nothing. Clicking position p selects TAB_ORDER[p], so
		// the two tables must agree for the requested fragment to be the one selected.
		switch (MainPresenter.fragmentPositions[tabId]) {
			case 0:
				view = this.findChildView(R.id.tab_0);
				break;
			case 1:
				view = this.findChildView(R.id.tab_1);
				break;
			case 2:
				view = this.findChildView(R.id.tab_2);
				break;
			case 3:
				view = this.findChildView(R.id.tab_3);
		}
		return view;
	}

	private View findChildView(int id) {
		int i = 0;
		View childView;
		// Only direct children of radioGroup are searched.
		while (i < this.radioGroup.getChildCount()) {
			childView = this.radioGroup.getChildAt(i);
			if (childView.getId() == id) {
				return childView;
			}
			i++;
		}
		return null;
	}

	private void clickTab(int tabId) {
		View tab = this.findTabView(tabId);
		if (null != tab) {
			// performClick runs the listener set in onCreate, which is how every tab change made
			// in code reaches the presenter.
			tab.performClick();
		}
	}

	private void setTabTitles() {
		((RadioButton)this.findChildView(R.id.tab_0)).setText(TAB_TITLES[MainPresenter.TAB_ORDER[0]]);
		((RadioButton)this.findChildView(R.id.tab_1)).setText(TAB_TITLES[MainPresenter.TAB_ORDER[1]]);
		((RadioButton)this.findChildView(R.id.tab_2)).setText(TAB_TITLES[MainPresenter.TAB_ORDER[2]]);
		((RadioButton)this.findChildView(R.id.tab_3)).setText(TAB_TITLES[MainPresenter.TAB_ORDER[3]]);
	}

	@Override
	public void finish() {
		super.finish();
		// overridePendingTransition takes effect only when it follows finish or startActivity, as
		// it does here and below.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

}
