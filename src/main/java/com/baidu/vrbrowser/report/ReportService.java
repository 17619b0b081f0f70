package com.baidu.vrbrowser.report;

import com.baidu.sw.library.base.AppContextHolder;
import com.baidu.vrbrowser.report.statisticreport.kernelkpi.Report2251AppTimeUsing;
import com.baidu.vrbrowser.report.subscribers.AppStartupReporter;
import com.baidu.vrbrowser.report.subscribers.BaseReporter2;
import com.baidu.vrbrowser.report.subscribers.CommonStatisticReporter;
import com.baidu.vrbrowser.report.subscribers.SecondaryReporter;
import com.baidu.vrbrowser.report.subscribers.StartAdReporter;
import com.baidu.vrbrowser.report.subscribers.VideoPageReporter;
import com.baidu.vrbrowser.utils.ServerConfig;

/**
 * Starts the statistics reporting of a process: the Reporter that RepoterProxy, the report
 * modules of ReportBuilder and the kernel time-use module send through, and the Reporter2
 * subscribers. Events posted on the bus
 * are reported only between start and stop.
 */
public class ReportService {
    private static final ReportService INSTANCE = new ReportService();

    private BaseReporter2[] reporters;
    private Report2251AppTimeUsing appTimeUsingReporter;

    public static ReportService getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (reporters != null) {
            return;
        }
        Reporter.getInstance().init(AppContextHolder.getContext(), ServerConfig.isOfflineChannel());
        ReportBuilder.getInstance().init();
        appTimeUsingReporter = new Report2251AppTimeUsing();
        appTimeUsingReporter.init();
        reporters = new BaseReporter2[]{new AppStartupReporter(), new CommonStatisticReporter(),
                new SecondaryReporter(), new StartAdReporter(), new VideoPageReporter()};
        for (BaseReporter2 reporter : reporters) {
            reporter.start();
        }
    }

    public synchronized void stop() {
        if (reporters == null) {
            return;
        }
        for (BaseReporter2 reporter : reporters) {
            reporter.stop();
        }
        reporters = null;
        appTimeUsingReporter.unInit();
        appTimeUsingReporter = null;
        ReportBuilder.getInstance().unInit();
    }
}
