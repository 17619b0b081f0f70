/*
 * Base type for report modules, switched on by init and off by unInit.
 */
package com.baidu.vrbrowser.report.statisticreport;

/**
 * 所有内核KPI数据上报的基类
 * 所有上报模块需要注册和反注册Bus事件
 */
public abstract class ReportBase {
    public abstract void init();
    public abstract void unInit();
}
