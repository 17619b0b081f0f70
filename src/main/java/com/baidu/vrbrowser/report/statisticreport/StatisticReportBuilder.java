/*
 * Owns one instance of each statistics module and switches them all on or off together. init
 * creates each module and calls its init; in the modules shown here, that registers the module on
 * the default EventBus so its handlers start receiving events. unInit calls unInit on each module
 * that is still held and then drops the reference. The modules share no state with each other,
 * only the bus, and the builder keeps the references so the same objects can later be
 * unregistered.
 */
package com.baidu.vrbrowser.report.statisticreport;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.statisticreport.kernelkpi.Report2250AppStartup;
import com.baidu.vrbrowser.report.statisticreport.kernelkpi.Report2251AppTimeUsing;
import com.baidu.vrbrowser.report.statisticreport.kernelkpi.Report2252AppPageKernel;
import com.baidu.vrbrowser.report.statisticreport.kernelkpi.Report2252HomePageKernel;
import com.baidu.vrbrowser.report.statisticreport.kernelkpi.Report2252MinePageKernel;
import com.baidu.vrbrowser.report.statisticreport.kernelkpi.Report2252NavigatePageKernel;
import com.baidu.vrbrowser.report.statisticreport.kernelkpi.Report2252VideoPageKernel;
import com.baidu.vrbrowser.report.statisticreport.normal.Report2254PushMessage;
import com.baidu.vrbrowser.report.statisticreport.normal.ReportAppDownload;

/**
 * 内核KPI数据上报构造器
 */
public class StatisticReportBuilder {
    private static final String TAG = "StatisticReportBuilder";

    /**
     * Created lazily on the first getInstance call; later calls return the same object.
     */
    private static StatisticReportBuilder instance = null;
    public static StatisticReportBuilder getInstance() {
        if (null == instance) {
            instance = new StatisticReportBuilder();
        }

        return instance;
    }

    //数据上报模块
    private Report2250AppStartup report2250AppStartup = null;
    /**
     * Each module field is null before init and after unInit; unInit uses that null to skip
     * modules that were never created or are already released.
     */
    private Report2251AppTimeUsing report2251AppTimeUsing = null;
    private Report2252HomePageKernel report2252HomePageKernel = null;
    private Report2252VideoPageKernel report2252VideoPageKernel = null;
    private Report2252AppPageKernel report2252AppPageKernel = null;
    private Report2252MinePageKernel report2252MinePageKernel = null;
    private Report2252NavigatePageKernel report2252NavigatePageKernel = null;
    private Report2254PushMessage report2254PushMessage = null;
    private ReportAppDownload reportAppDownload = null;

    //所有需要上报的模块在这里初始化
    public void init() {
        // Each module is constructed and then has init called on it, which subscribes it to the
        // events it reports; from then on, events posted to the bus reach that module's handlers.
        LogUtils.d(TAG, "StatisticReportBuilder! Init all data report modules here!");

        report2250AppStartup = new Report2250AppStartup();
        report2250AppStartup.init();

        report2251AppTimeUsing = new Report2251AppTimeUsing();
        report2251AppTimeUsing.init();

        report2252HomePageKernel = new Report2252HomePageKernel();
        report2252HomePageKernel.init();

        report2252VideoPageKernel = new Report2252VideoPageKernel();
        report2252VideoPageKernel.init();

        report2252AppPageKernel = new Report2252AppPageKernel();
        report2252AppPageKernel.init();

        report2252MinePageKernel = new Report2252MinePageKernel();
        report2252MinePageKernel.init();

        report2252NavigatePageKernel = new Report2252NavigatePageKernel();
        report2252NavigatePageKernel.init();

        report2254PushMessage = new Report2254PushMessage();
        report2254PushMessage.init();

        reportAppDownload = new ReportAppDownload();
        reportAppDownload.init();
    }

    public void unInit() {
        // The null checks make unInit harmless before init or when called twice, because a second
        // call finds every field null and does nothing. Each module is unregistered before its
        // reference is cleared, so it stops receiving events before the builder lets go of it.
        LogUtils.d(TAG, "StatisticReportBuilder! UnInit all data report modules here!");

        if (null != report2250AppStartup) {
            report2250AppStartup.unInit();
            report2250AppStartup = null;
        }

        if (null != report2251AppTimeUsing) {
            report2251AppTimeUsing.unInit();
            report2251AppTimeUsing = null;
        }

        if (null != report2252HomePageKernel) {
            report2252HomePageKernel.unInit();
            report2252HomePageKernel = null;
        }

        if (null != report2252VideoPageKernel) {
            report2252VideoPageKernel.unInit();
            report2252VideoPageKernel = null;
        }

        if (null != report2252AppPageKernel) {
            report2252AppPageKernel.unInit();
            report2252AppPageKernel = null;
        }

        if (null != report2252MinePageKernel) {
            report2252MinePageKernel.unInit();
            report2252MinePageKernel = null;
        }

        if (null != report2252NavigatePageKernel) {
            report2252NavigatePageKernel.unInit();
            report2252NavigatePageKernel = null;
        }

        if (null != report2254PushMessage) {
            report2254PushMessage.unInit();
            report2254PushMessage = null;
        }

        if (null != reportAppDownload) {
            reportAppDownload.unInit();
            reportAppDownload = null;
        }
    }
}
