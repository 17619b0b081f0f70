/*
 * Shows a full-screen onboarding pager of three animated GIF pages with a row of indicator dots.
 * The last page has an enter button that reports the furthest page reached and opens MainActivity.
 * onCreate builds the pages and the pager first and creates WelcomePresenter last; its constructor
 * calls setPresenter, and bindPresenter then calls the presenter's release, which either hands
 * over the image loader's cached bitmap at once or registers for a later callback. Bitmaps arrive
 * through showBitmap and go to any panoramic image views. Those views and any movie views are
 * paused and destroyed from the activity lifecycle, and panoramic image views are also started
 * from onResume.
 */
package com.baidu.vrbrowser2d.ui.welcome;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.sw.library.utils.Logger;
import com.baidu.vr.vrplayer.VrImageView;
import com.baidu.vr.vrplayer.VrMovieView;
import com.baidu.vrbrowser.appmodel.model.imageloader.WelcomePageCell;
import com.baidu.vrbrowser.utils.analytics.Analytics;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.StatisticActivity;
import com.baidu.vrbrowser2d.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/***
 * 欢迎页
 */
public class WelcomeActivity extends StatisticActivity implements WelcomeContract.View {
    private static final String TAG = "WelcomeActivity";
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private WelcomeContract.Presenter presenter;
    /**
     * Page definitions in display order; the adapter count, the dot count and the last-page test
     * all derive from its size.
     */
    private List<WelcomePageCell> pageCells = new ArrayList<WelcomePageCell>();
    private int currentPosition;
    private LinearLayout dotContainer;
    /**
     * Panoramic image views and movie views created by addPageContent are kept here so the
     * lifecycle callbacks and showBitmap can reach them.
     */
    private List<VrImageView> panoramicViews = new ArrayList<VrImageView>();
    private List<VrMovieView> movieViews= new ArrayList<VrMovieView>();

    /**
     * One indicator dot per page, in page order; it stays empty when there is a single page or no
     * dot container.
     */
    private final List<View> dotViews = new ArrayList<>();
    boolean dragging = false;

    /**
     * Called by the presenter's constructor. The cast throws ClassCastException for a non-null
     * object that is not a WelcomeContract.Presenter.
     */
    public void setPresenter(Object o) {
        this.bindPresenter((WelcomeContract.Presenter) o);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        Analytics.getInstance().logEvent("WelcomeActivity onCreate");

        // The window feature has to be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome_viewpage);

        viewPager = ((ViewPager) findViewById(R.id.welcome_ViewPage));
        dotContainer = (LinearLayout) findViewById(R.id.welcome_dots);

        initPageCells();

        setupPager();

        // Created after the pager is set up, so the presenter field is still null while the first
        // pages are built; onPageSelected checks for that.
        new WelcomePresenter(this);
    }

    /**
     * All three pages are GIF drawables with no URL.
     */
    private void initPageCells() {
        WelcomePageCell cell1 = new WelcomePageCell(WelcomePageCell.WelcomePageType.kTypeGIFImage, R.drawable.welcome_page1, "");
        WelcomePageCell cell2 = new WelcomePageCell(WelcomePageCell.WelcomePageType.kTypeGIFImage, R.drawable.welcome_page2, "");
        WelcomePageCell cell3 = new WelcomePageCell(WelcomePageCell.WelcomePageType.kTypeGIFImage, R.drawable.welcome_page3, "");

        pageCells.add(cell1);
        pageCells.add(cell2);
        pageCells.add(cell3);
    }

    private void setupPager()
    {
        // Dots are built only when there is more than one page, and the first dot starts selected
        // to match page 0.
        if (dotContainer != null && pageCells.size() > 1) {
            final LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < pageCells.size(); i++) {
                View ll = inflater.inflate(R.layout.view_welcome_dot, dotContainer, false);
                dotContainer.addView(ll);
                dotViews.add(ll);
            }
            if (!dotViews.isEmpty()) {
                dotViews.get(0).setSelected(true);
            }
        }

        pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return pageCells.size();
            }


            private int pageCount() {
                return pageCells.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object obj) {
                return view == obj;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // With getCount equal to the list size, the modulo leaves position unchanged; e.g.
                // position 2 gives relPosition 2.
                int relPosition = position % pageCount();
                WelcomePageCell pageCell = pageCells.get(relPosition);

                LayoutInflater layoutInflater = LayoutInflater.from(WelcomeActivity.this);
                FrameLayout pageRoot = (FrameLayout) layoutInflater.inflate(R.layout.activity_welcome_viewcell, null);
                Button btn = (Button) pageRoot.findViewById(R.id.welcome_enter);
                FrameLayout contentView = (FrameLayout) pageRoot.findViewById(R.id.welcome_cell);

                // The enter button is hidden by default and shown only on the last page, e.g.
                // relPosition 2 of three cells.
                btn.setVisibility(View.GONE);
                if (relPosition == pageCells.size() - 1) {
                    btn.setVisibility(View.VISIBLE);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Report the furthest page first, then leave; this needs the presenter
                            // to be bound by the time the button is tapped.
                            presenter.onEnterClicked();
                            startMainActivity();
                        }
                    });
                }

                addPageContent(pageCell, contentView);
                container.addView(pageRoot);

                return pageRoot;
            }


            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (object instanceof View) {
                    container.removeView((View) object);
                }
            }


            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager destroy and rebuild every page on
                // notifyDataSetChanged instead of keeping existing ones.
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The presenter receives a 1-based page number, e.g. position 0 reports page 1,
                // and it keeps only the highest value it has seen.
                currentPosition = position;
                if(presenter != null)
                    presenter.setCurrentPage(currentPosition + 1);
                if (dotViews.size() > 0) {
                    for (View vv : dotViews) {
                        vv.setSelected(false);
                    }
                    // Clear every dot and then select the one for the current page, so exactly one
                    // dot stays selected.
                    dotViews.get(currentDotIndex()).setSelected(true);
                }

                if (dragging) {
                    dragging = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // dragging is true while the user drags and is cleared on idle or when a page is
                // selected.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        dragging = false;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        dragging = true;
                        break;
                }
            }
        });
    }

    private void addPageContent(final WelcomePageCell cell, ViewGroup parentView) {
        WelcomePageCell.WelcomePageType pageType = cell.getType();
        int resID = cell.getResId();
        String url = cell.getUrl();

        // Any exception while building a view is logged and the page is left without content, so
        // the pager itself keeps working.
        try {
            switch (pageType) {
                case kTypeNormalImage:
                    ImageView nimv = new ImageView(WelcomeActivity.this);
                    nimv.setImageResource(resID);
                    nimv.setScaleType(ImageView.ScaleType.FIT_XY);
                    parentView.addView(nimv);
                    break;
                case kTypeGIFImage:
                    GifImageView gimv = new GifImageView(WelcomeActivity.this);
                    gimv.setImageResource(resID);
                    gimv.setScaleType(ImageView.ScaleType.FIT_XY);
                    parentView.addView(gimv);
                    break;
                // Collected so onResume, onPause, onDestroy and showBitmap can drive it; its image
                // is supplied later through showBitmap.
                case kTypePanoramicImage:
                    VrImageView pimv = new VrImageView(WelcomeActivity.this);
                    pimv.init(5, 101, 201, 1);
                    pimv.setCameraAngle(0,0,0);
                    panoramicViews.add(pimv);
                    break;
                // Both video types begin playback of the cell's URL immediately and differ only in
                // the value passed as the fourth init argument.
                case kTypeNormalVideo:
                    final VrMovieView nmvv = new VrMovieView(WelcomeActivity.this);
                    int pvvType1 = 1;
                    int pvvAoptionType1 = 5;
                    int pvvHfovType1 = 207;
                    int pvvDimensionType1 = 101;
                    nmvv.init(pvvType1, pvvAoptionType1, pvvDimensionType1, pvvHfovType1, 1);
                    nmvv.setVideoPath(url);
                    nmvv.start();
                    movieViews.add(nmvv);
                    break;
                case kTypePanoramicVideo:
                    final VrMovieView pmvv = new VrMovieView(WelcomeActivity.this);
                    int vType = 1;
                    int aoptionType = 5;
                    int hfovType = 201;
                    int dimensionType = 101;
                    pmvv.init(vType, aoptionType, dimensionType, hfovType, 1);
                    pmvv.setVideoPath(url);
                    pmvv.start();
                    movieViews.add(pmvv);
                    break;
            }
        }
        catch (Exception e) {
            Logger.e(TAG, String.format("initPageCell error"));
        }
    }

    private void startMainActivity() {
        Analytics.getInstance().logEvent("WelcomeActivity startMainActivity");

        // Image loading is switched off before the main screen opens; onDestroy later releases the
        // loader.
        presenter.pauseImageLoading(); // 欢迎页退出，关闭图片加载器

        Intent intent = new Intent(this,
        		MainActivity.class);
        startActivity(intent);

        // startActivity and finish are both overridden, and each applies the fade transition after
        // its base call.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.getInstance().logEvent("WelcomeActivity onResume");

        // Panoramic image views are started again on resume. Movie views begin playing in
        // addPageContent, and the lifecycle only pauses or destroys them.
        for (VrImageView view : panoramicViews) {
            if (view != null) {
                view.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        for (VrImageView view : panoramicViews) {
            if (view != null) {
                view.pause();
            }
        }
        for (VrMovieView view : movieViews) {
            if (view != null) {
                view.pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, String.format("onDestroy"));
        super.onDestroy();
        Analytics.getInstance().logEvent("WelcomeActivity onDestroy");
        for (VrImageView view : panoramicViews) {
            if (view != null) {
                view.destroy();
            }
        }
        for (VrMovieView view : movieViews) {
            if (view != null) {
                view.destroy();
            }
        }

        // The loader is released only when a presenter has been bound.
        if (presenter != null) {
            presenter.releaseImageLoader();
        }
    }

    /**
     * After storing the presenter, its release call fetches the loader's bitmap or registers for
     * it, so showBitmap may run before this method returns.
     */
    public void bindPresenter(WelcomeContract.Presenter presenter) {
        this.presenter = presenter;

        if (presenter != null)
        	presenter.release();
    }

    @Override
    public void showBitmap(final Bitmap bm) {
        // bm must be non-null, since its width and height are read for the log.
        Logger.debug(TAG, String.format("CallBack bitmap w = %d, h = %d", bm.getWidth(), bm.getHeight()));
        for (VrImageView view : panoramicViews) {
            if (view != null) {
                view.setBitmap(bm);
            }
        }
    }

    private int currentDotIndex() {
        // pageCells holds three cells once onCreate has run, so the modulo never divides by zero;
        // e.g. position 4 would map to dot 1.
        return currentPosition % pageCells.size();
    }

    /***
     * 动画
     */
    @Override
    public void finish() {
        // The fade transition is applied after the base call, so it covers every finish of this
        // screen.
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
