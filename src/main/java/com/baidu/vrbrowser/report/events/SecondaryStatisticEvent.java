/*
 * Groups holders for report events from secondary pages; two of the classes are empty and carry no
 * data. The int identifier's field name differs between classes (videoId, imageId, id, ipId), so
 * each must be read through its own name.
 */
package com.baidu.vrbrowser.report.events;

public class SecondaryStatisticEvent {

    //默认首页 显示状元榜单
    public static class ShowTopicFilm {
        public int from;

        /**
         * nFrom is stored as from with no range check.
         */
        public ShowTopicFilm(int nFrom){
            from = nFrom;
        }
    }

    //默认首页 状元榜单点击模块
    public static class TopicFilmClick {
    }

    //进入热门站点页面
    public static class EnterHotSite {
    }

    //热门站点内容点击模块
    public static class HotSiteItemClick {
        public String strType;
        public String strTitle;
        public String strUrl;

        /**
         * All three parameters shadow their fields, so each assignment needs this.; all are
         * Strings, so swapped arguments compile silently.
         */
        public HotSiteItemClick(String strType, String strTitle, String strUrl){
            this.strType = strType;
            this.strTitle = strTitle;
            this.strUrl = strUrl;
        }
    }

    //热门视频内容点击模块
    public static class HotRecommendItemClick {
        public String strType;
        public String strTitle;
        public int videoId;

        public HotRecommendItemClick(String strType, String strTitle, int id){
            this.strType = strType;
            this.strTitle = strTitle;
            this.videoId = id;
        }
    }

    //实景播放内容点击模块
    public static class VRLiveItemClick {
        public String strType;
        public String strTitle;
        public int videoId;

        public VRLiveItemClick(String strType, String strTitle, int id){
            this.strType = strType;
            this.strTitle = strTitle;
            this.videoId = id;
        }
    }

    //全景图内容点击模块
    public static class PanoramicPicItemClick {
        public String strType;
        public String strTitle;
        public int imageId;

        /**
         * The int argument id is stored as imageId, not videoId as in the neighbouring classes.
         */
        public PanoramicPicItemClick(String strType, String strTitle, int id){
            this.strType = strType;
            this.strTitle = strTitle;
            this.imageId = id;
        }
    }

    //今日电影内容点击模块
    public static class FilmItemClick {
        public String strType;
        public String strTitle;
        public int videoId;
        public int sortId;

        /**
         * id comes before sort, and both are ints, so swapping them compiles silently.
         */
        public FilmItemClick(String strType, String strTitle, int id, int sort){
            this.strType = strType;
            this.strTitle = strTitle;
            this.videoId = id;
            this.sortId = sort;
        }
    }

    //首页专题内容点击模块
    public static class HomeTopicContentItemClick {
        public String strTitle;
        public int id;
        public int topicId;
        public String topicSubject;

        /**
         * The argument videoid is stored in the field named id, and the String subject comes last.
         */
        public HomeTopicContentItemClick(String title, int videoid, int nTopic, String strSubject){
            this.strTitle = title;
            this.id = videoid;
            this.topicId = nTopic;
            this.topicSubject = strSubject;
        }
    }

    //推荐片源IP内容点击模块
    public static class HotVideoIPClick {
        public String title ;
        public int videoId ;
        public String url ;
        public String ipName ;
        public int ipId ;
        public int duration ;

        /**
         * Argument order differs from field order: strUrl comes before id here, and ipId and
         * duration are adjacent ints that swap without a compile error.
         */
        public HotVideoIPClick(String title, String strUrl, int id, String ipName, int ipId, int duration) {
            this.title = title;
            this.url = strUrl;
            this.videoId = id;
            this.ipName = ipName;
            this.ipId = ipId;
            this.duration = duration;
        }
    }
}
