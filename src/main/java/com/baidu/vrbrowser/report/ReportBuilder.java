/*
 * Starts and stops the statistic report modules as one group. getInstance hands out one shared
 * ReportBuilder. init creates each of the nineteen modules held in the private fields and calls
 * its init. unInit calls unInit on each live module and clears its field. No module is handed to
 * callers, so the class only controls their lifetime. A second init without an unInit in between
 * overwrites every field without calling unInit on the modules it replaces, so the two calls are
 * meant to alternate.
 */
package com.baidu.vrbrowser.report;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.statistic.Report2250AppStartup;
import com.baidu.vrbrowser.report.statistic.Report2250Welcome;
import com.baidu.vrbrowser.report.statistic.Report2251AppTimeUsing;
import com.baidu.vrbrowser.report.statistic.Report2252AppDownload;
import com.baidu.vrbrowser.report.statistic.Report2252AppPage;
import com.baidu.vrbrowser.report.statistic.Report2252Bookmark;
import com.baidu.vrbrowser.report.statistic.Report2252BrandZone;
import com.baidu.vrbrowser.report.statistic.Report2252Common;
import com.baidu.vrbrowser.report.statistic.Report2252Feeds;
import com.baidu.vrbrowser.report.statistic.Report2252HomePage;
import com.baidu.vrbrowser.report.statistic.Report2252LoginShare;
import com.baidu.vrbrowser.report.statistic.Report2252MinePage;
import com.baidu.vrbrowser.report.statistic.Report2252NavigatePage;
import com.baidu.vrbrowser.report.statistic.Report2252Search;
import com.baidu.vrbrowser.report.statistic.Report2252Secondary;
import com.baidu.vrbrowser.report.statistic.Report2252VideoPage;
import com.baidu.vrbrowser.report.statistic.Report2252WebPage;
import com.baidu.vrbrowser.report.statistic.Report2254PushMessage;
import com.baidu.vrbrowser.report.statistic.Report2254StartAdvertise;

public class ReportBuilder {

    /**
     * Shared instance, created by the first getInstance call and kept for the life of the process,
     * since nothing in this class sets it back to null.
     */
    private static ReportBuilder instance;

    private static final String TAG = "ReportBuilder";

    /**
     * Returns the same object on every call after the first, which is the call that creates it.
     */
    public static ReportBuilder getInstance() {
        if (instance == null) {
            instance = new ReportBuilder();
        }

        return instance;
    }

    /**
     * Builds every module and runs its init at once, one after another in the order written. Each
     * field is assigned before its init runs, so if a module's init throws, the earlier modules
     * stay started and the later fields keep whatever they held before.
     */
    public void init() {
        LogUtils.d(TAG, "ReportBuilder! Init all data report modules here!");

        // Every module follows the same pattern: construct it, then call init on the new object.
        // Adding a module takes a field below, a pair of lines here and a matching null-checked
        // block in unInit.
        report2250AppStartup = new Report2250AppStartup();
        report2250AppStartup.init();

        report2250Welcome = new Report2250Welcome();
        report2250Welcome.init();

        report2251AppTimeUsing = new Report2251AppTimeUsing();
        report2251AppTimeUsing.init();

        report2252HomePage = new Report2252HomePage();
        report2252HomePage.init();

        report2252VideoPage = new Report2252VideoPage();
        report2252VideoPage.init();

        report2252AppPage = new Report2252AppPage();
        report2252AppPage.init();

        report2252MinePage = new Report2252MinePage();
        report2252MinePage.init();

        report2252NavigatePage = new Report2252NavigatePage();
        report2252NavigatePage.init();

        report2252Search = new Report2252Search();
        report2252Search.init();

        report2252LoginShare = new Report2252LoginShare();
        report2252LoginShare.init();

        report2252Common = new Report2252Common();
        report2252Common.init();

        report2252Feeds = new Report2252Feeds();
        report2252Feeds.init();

        report2252Secondary = new Report2252Secondary();
        report2252Secondary.init();

        report2252BrandZone = new Report2252BrandZone();
        report2252BrandZone.init();

        report2254PushMessage = new Report2254PushMessage();
        report2254PushMessage.init();

        report2254StartAdvertise= new Report2254StartAdvertise();
        report2254StartAdvertise.init();

        report2252AppDownload= new Report2252AppDownload();
        report2252AppDownload.init();

        report2252Bookmark= new Report2252Bookmark();
        report2252Bookmark.init();

        report2252WebPage= new Report2252WebPage();
        report2252WebPage.init();
    }

    /**
     * Stops modules in the same order init started them, not in reverse. Each block checks for
     * null first, so unInit does nothing harmful before init or when called twice. Clearing each
     * field afterwards lets a later init start fresh objects.
     */
    public void unInit() {
        LogUtils.d(TAG, "ReportBuilder! UnInit all data report modules here!");

        // This is the pattern for every block below: unInit runs on the live module, then the
        // field is cleared, so this class never uninitializes the same object twice.
        if (report2250AppStartup != null) {
            report2250AppStartup.unInit();
            report2250AppStartup = null;
        }

        if (report2250Welcome != null) {
            report2250Welcome.unInit();
            report2250Welcome = null;
        }

        if (report2251AppTimeUsing != null) {
            report2251AppTimeUsing.unInit();
            report2251AppTimeUsing = null;
        }

        if (report2252HomePage != null) {
            report2252HomePage.unInit();
            report2252HomePage = null;
        }

        if (report2252VideoPage != null) {
            report2252VideoPage.unInit();
            report2252VideoPage = null;
        }

        if (report2252AppPage != null) {
            report2252AppPage.unInit();
            report2252AppPage = null;
        }

        if (report2252MinePage != null) {
            report2252MinePage.unInit();
            report2252MinePage = null;
        }

        if (report2252NavigatePage != null) {
            report2252NavigatePage.unInit();
            report2252NavigatePage = null;
        }

        if (report2252Search != null) {
            report2252Search.unInit();
            report2252Search = null;
        }

        if (report2252LoginShare != null) {
            report2252LoginShare.unInit();
            report2252LoginShare = null;
        }

        if (report2252Common != null) {
            report2252Common.unInit();
            report2252Common = null;
        }

        if (report2252Feeds != null) {
            report2252Feeds.unInit();
            report2252Feeds = null;
        }

        if (report2252Secondary != null) {
            report2252Secondary.unInit();
            report2252Secondary = null;
        }

        if (report2252BrandZone != null) {
            report2252BrandZone.unInit();
            report2252BrandZone = null;
        }

        if (report2254PushMessage != null) {
            report2254PushMessage.unInit();
            report2254PushMessage = null;
        }

        if (report2254StartAdvertise != null) {
            report2254StartAdvertise.unInit();
            report2254StartAdvertise = null;
        }

        if (report2252AppDownload != null) {
            report2252AppDownload.unInit();
            report2252AppDownload = null;
        }

        if (report2252Bookmark != null) {
            report2252Bookmark.unInit();
            report2252Bookmark = null;
        }

        if (report2252WebPage != null) {
            report2252WebPage.unInit();
            report2252WebPage = null;
        }
    }

    /**
     * Module references. They are null before init and after unInit, and non-null between the two.
     * Their order here differs from the order used in init and unInit, which is the order that
     * counts at runtime.
     */
    private Report2250AppStartup report2250AppStartup;
    private Report2250Welcome report2250Welcome;
    private Report2251AppTimeUsing report2251AppTimeUsing;
    private Report2252HomePage report2252HomePage;
    private Report2252VideoPage report2252VideoPage;
    private Report2252AppPage report2252AppPage;
    private Report2252MinePage report2252MinePage;
    private Report2252NavigatePage report2252NavigatePage;
    private Report2252Search report2252Search;
    private Report2252LoginShare report2252LoginShare;
    private Report2252Common report2252Common;
    private Report2252Feeds report2252Feeds;
    private Report2252Secondary report2252Secondary;
    private Report2252BrandZone report2252BrandZone;
    private Report2254PushMessage report2254PushMessage;
    private Report2254StartAdvertise report2254StartAdvertise;
    private Report2252AppDownload report2252AppDownload;
    private Report2252Bookmark report2252Bookmark;
    private Report2252WebPage report2252WebPage;
}
