/*
 * Holds one empty event class, Enter, which shares its simple name with
 * HomePageStatisticEvent.Enter, so code using both must qualify them.
 */
package com.baidu.vrbrowser.report.events;

public class NavigatePageStatisticEvent {

    //精品导航页面 进入模块
    public static class Enter {
    }
}
