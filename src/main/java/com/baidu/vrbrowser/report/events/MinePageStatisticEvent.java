/*
 * Defines report events for the personal page: cache page visits, local video play and clicks,
 * counts, settings, button clicks, glass calibration, screen size, orientation and feedback. Every
 * class holds public fields, and several have no fields at all. Classes without an explicit
 * constructor get Java's default one, so their fields start at 0, false or null until assigned.
 * ClassifyCachedVideoCountTime and both GlassCalibration enums begin with a _Default constant;
 * MinePageBtnType has none.
 */
package com.baidu.vrbrowser.report.events;

public class MinePageStatisticEvent {


    /**
     * The four cache classes below carry no data, so a receiver can tell them apart only by class.
     */
    public static class CacheStartEvent{
        public CacheStartEvent(){}
    }

    public static class CacheExitEvent{
        public CacheExitEvent(){}
    }

    public static class CacheOpenEvent{
        public CacheOpenEvent(){}
    }

    public static class CacheClearEvent{
        public CacheClearEvent(){ }
    }

    public static class LocalVideoPlayEvent{

        public int mode;//播放模式
        public String videoTitle;//视频名称
        /**
         * videoId is a String here, unlike the int video ids of the other event classes, so a
         * numeric id must be converted before building this event.
         */
        public String videoId;//视频id
        public String videoType;//视频分类
        /**
         * videoSize is a long, so sizes above Integer.MAX_VALUE fit; this class fixes no unit.
         */
        public long videoSize;
        public int videoSource;//视频来源
        public String videoPath;//视频文件路径

        /**
         * The arguments mix ints, Strings and a long; mode and videoSource are both int and can be
         * swapped without a compile error.
         */
        public LocalVideoPlayEvent(int mode,String videoTitle, String videoId,String videoType,long videoSize,
                                   int videoSource,String videoPath) {
            this.mode = mode;
            this.videoTitle = videoTitle;
            this.videoId = videoId;
            this.videoType = videoType;
            this.videoSize = videoSize;
            this.videoSource = videoSource;
            this.videoPath = videoPath;
        }
    }
    public static class LocalVideoClickEvent{
        public int clickSource;
        public int videoSource;
        public String videoTitle;//视频名称
        public String videoId;//视频id
        public String videoType;//视频分类
        public long videoSize;
        public String folderName;//目录名称

        /**
         * clickSource and videoSource are adjacent ints, so their order must follow this signature
         * exactly.
         */
        public LocalVideoClickEvent(int clickSource,int videoSource,String videoTitle, String videoId,String videoType,long videoSize,String folderName) {
            this.clickSource = clickSource;
            this.videoSource = videoSource;
            this.videoTitle = videoTitle;
            this.videoId = videoId;
            this.videoType = videoType;
            this.videoSize = videoSize;
            this.folderName = folderName;
        }
    }

    /**
     * Same shape as ItemCountEvent, but the two are distinct classes.
     */
    public static class ListCountEvent{
        public int number;

        public ListCountEvent(int number) {
            this.number = number;
        }
    }

    public static class EmptyVideoCountEvent{
        public EmptyVideoCountEvent(){ }
    }

    public static class PageEntryEvent{
        public int pageFrom;

        public PageEntryEvent(int pageFrom) {
            this.pageFrom = pageFrom;
        }
    }

    public static class SettingToggleEvent{
        public boolean enabled;

        public SettingToggleEvent(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Pairs the moment of reporting with the count; classifyTime may be null, since the
     * constructor does not check it.
     */
    public static class CachedVideoCount{
        public static enum ClassifyCachedVideoCountTime{
            ClassifyCachedVideoCountTime_Default,
            ClassifyCachedVideoCountTime_Enter_CachePage,
            ClassifyCachedVideoCountTime_Startup,
        }
        public ClassifyCachedVideoCountTime classifyTime;//缓存视频数上报时间
        public int count;//缓存视频数量

        public CachedVideoCount(ClassifyCachedVideoCountTime classifyTime, int count) {
            this.classifyTime = classifyTime;
            this.count = count;
        }
    }

    public static class PageClick{
        /**
         * Unlike the other enums here, this one has no _Default constant, so ordinal 0 is
         * MinePageBtnType_Glass_Calibration.
         */
        public static enum MinePageBtnType{
            MinePageBtnType_Glass_Calibration,
            MinePageBtnType_Phone_Setting,
            MinePageBtnType_Self_Classify_Screen_size,
            MinePageBtnType_Usage_Help,
            MinePageBtnType_About_Us,
            MinePageBtnType_Feedback,
            MinePageBtnType_Update,

            MinePageBtnType_Forum,
            MinePageBtnType_GlassShoppingMall,
            MinePageBtnType_Setting,
        }
        public MinePageBtnType btnType;

        public PageClick(MinePageBtnType btnType) {
            this.btnType = btnType;
        }
    }

    public static class ItemCountEvent{
        public int count;

        public ItemCountEvent(int count) {
            this.count = count;
        }
    }

    public static class ResultEvent{
        public int result;

        public ResultEvent(int result) {
            this.result = result;
        }
    }

    public static class GlassCalibration{
        public static enum GlassCalibrationTime{
            GlassCalibrationTime_Default,
            GlassCalibrationTime_Startup,
            GlassCalibrationTime_MinePage,
            GlassCalibrationTime_Unity,
        }
        public static enum GlassOper{
            GlassOper_Default,
            GlassOper_CloseButton,
            GlassOper_NavBackButton,
            GlassOper_FinishButton,
        }
        public String glassName;
        public GlassCalibrationTime calibrationTime;
        public GlassOper glassOper;

        /**
         * Each argument is stored as passed, so a null enum is not replaced by the matching
         * _Default constant.
         */
        public GlassCalibration(String glassName, GlassCalibrationTime calibrationTime, GlassOper glassOper) {
            this.glassName = glassName;
            this.calibrationTime = calibrationTime;
            this.glassOper = glassOper;
        }
    }

    public static class ScreenSizeSelfEvent{
        public String size;

        public ScreenSizeSelfEvent(String size) {
            this.size = size;
        }
    }

    public static class ScreenSizeEvent{
        public String sizeHeight;//设置自定义高度
        public String sizeWidth;//设置自定义宽度

        /**
         * Height comes first and width second, both as Strings, so a swapped call compiles and
         * reports the sizes reversed.
         */
        public ScreenSizeEvent(String sizeHeight, String sizeWidth) {
            this.sizeHeight = sizeHeight;
            this.sizeWidth = sizeWidth;
        }
    }

    public static class EmptyPageEvent{
        public EmptyPageEvent(){}
    }

    public static class EmptyMineEvent{
        public EmptyMineEvent(){}
    }

    public static class ScreenOrientationEvent{
        public int orientation;

        public ScreenOrientationEvent(int orientation) {
            this.orientation = orientation;
        }
    }

    /**
     * FeedbackContent at the end holds the same first two fields without feedbackContact; the two
     * are separate types.
     */
    public static class FeedbackEvent{
        public int feedbackSource;
        public String feedback;
        public String feedbackContact;

        public FeedbackEvent(int feedbackSource, String feedback, String feedbackContact) {
            this.feedbackSource = feedbackSource;
            this.feedback = feedback;
            this.feedbackContact = feedbackContact;
        }
    }

    /**
     * Enter has the same simple name as VideoPageStatisticEvent.Enter; qualify it through its
     * outer class to pick the right one.
     */
    public static class Enter {
    }

    public static class JoinQQGroup {
    }

    /**
     * A separate type from LocalVideoClickEvent above: this class has no fields.
     */
    public static class LocalVideoClick {
    }

    public static class MinePageFindVideoBtnClick {
        public int n;
    }

    public static class FeedbackContent {
        public int feedbackSource;
        public String feedback;

        public FeedbackContent(int feedbackSource, String feedback) {
            this.feedbackSource = feedbackSource;
            this.feedback = feedback;
        }
    }
}
