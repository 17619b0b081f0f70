/*
 * Groups holders for welcome and splash report events; WelcomeShow carries no data.
 */
package com.baidu.vrbrowser.report.events;

public class WelcomePageEvent {

    //引导页显示,进入event
    public static class WelcomeShow {
    }

    //用户点击事件event
    public static class WelcomeClick {
        public int nMaxPage;//最后一页

        /**
         * The argument nPage is stored as nMaxPage.
         */
        public WelcomeClick(int nPage){
            nMaxPage = nPage;
        }
    }

    //SplashScreen 开机动画显示event
    public static class SplashScreenShow {
        public int userType;

        /**
         * nType is stored as userType, an int here, unlike the String userType in AppStartupEvent.
         */
        public SplashScreenShow(int nType){
            userType = nType;
        }
    }
}
