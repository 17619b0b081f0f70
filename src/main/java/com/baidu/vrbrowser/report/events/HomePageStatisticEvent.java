/*
 * Groups holders for home-page report events. Four of the classes are empty, so their instances
 * carry no data and only the type matters. The rest keep click details in public fields set by
 * their constructors.
 */
package com.baidu.vrbrowser.report.events;

public class HomePageStatisticEvent {
    @SuppressWarnings("unused")
    private static final String TAG = "HomePageStatisticEvent";

    //默认首页模块
    public static class Enter {
    }

    //默认首页模块
    public static class VRButtonClick {
    }

    //默认首页 Banner模块
    public static class BannerClick {
        public String title;
        public String url;
        public int bannerType;
        public int videoId;

        /**
         * Two Strings come before two ints, title and url then bannerType and id, so swapping
         * within a pair compiles silently.
         */
        public BannerClick(String strTitle, String strUrl, int nBannerType, int id) {
            this.title = strTitle;
            this.url = strUrl;
            this.bannerType = nBannerType;
            this.videoId = id;
        }
    }

    //默认首页 热门app分享模块
    public static class HotAppClick {
        public String title;
        public int videoId;

        public HotAppClick(String strTitle, int id) {
            this.title = strTitle;
            this.videoId = id;
        }
    }

    //默认首页 更多应用模块
    public static class MoreAppsClick {
    }

    //默认首页 精品导航模块
    public static class NavigateSitesClick {
        public String naviSite;

        /**
         * The argument named strTitle is stored as naviSite.
         */
        public NavigateSitesClick(String strTitle) {
            this.naviSite = strTitle;
        }
    }

    //默认首页 热门视频模块
    public static class HotVideoClick {
        public String title;
        public int videoId;

        public HotVideoClick(String strTitle, int id) {
            this.title = strTitle;
            this.videoId = id;
        }
    }

    //默认首页 更多视频模块
    public static class MoreVideosClick {
    }

    //默认首页 模块内 状元榜单
    public static class ModuleItemClick {
        public String title;
        public int videoId;
        public int moduleId;
        public int modulePos;
        public String subject;

        /**
         * moduleId shadows its field, so this. is needed for it. The three middle ints, id,
         * moduleId and pos, can be swapped without a compile error.
         */
        public ModuleItemClick(String strTitle, int id, int moduleId, int pos, String strSubject) {
            this.title = strTitle;
            this.videoId = id;
            this.moduleId = moduleId;
            this.modulePos = pos;
            this.subject = strSubject;
        }
    }

    // 默认首页 状元榜单 查看全部
    public static class DisplayAllClick {
        public String title;
        public int videoId;
        public String subject;

        /**
         * Takes the same title, id and subject as ModuleItemClick, without the module fields.
         */
        public DisplayAllClick(String strTitle, int id, String strSubject) {
            this.title = strTitle;
            this.videoId = id;
            this.subject = strSubject;
        }
    }
}
