/*
 * Defines report events for video pages: errors, play time, operations, search and recommendation
 * results, modules, URLs, detail-page entry and timing. Several events hold a nested info object,
 * VideoPageInfo or CommonFields, which a field initializer creates empty. Each event gets its own
 * such instance, and the constructor sets only the event's own value, so callers fill the nested
 * object afterwards. TimeCost and RecommendItem are bases with package-private constructors, so
 * outside code creates them through their public subclasses.
 */
package com.baidu.vrbrowser.report.events;

public class VideoPageStatisticEvent {

    public static class ErrorEvent{
        /**
         * The initializer runs for each new ErrorEvent, giving it its own VideoPageInfo whose
         * fields stay null or 0 until the caller sets them.
         */
        public VideoPageInfo info = new VideoPageInfo();
        public int errorType;
        public ErrorEvent(int errorType) {
            this.errorType = errorType;
        }
    }

    public static class PlayTimeEvent{
        public VideoPageInfo info = new VideoPageInfo();
        /**
         * playtime is stored as given; the constructor does not set extra, so it stays 0 unless
         * assigned.
         */
        public int playtime;
        public int extra;

        public PlayTimeEvent(int playtime) {
            this.playtime = playtime;
        }
    }

    public static class OperationEvent{
        public VideoPageInfo info = new VideoPageInfo();
        public int oper;
        /**
         * value is an Object, so primitives arrive boxed (an int 3 becomes an Integer) and readers
         * must cast to the expected type.
         */
        public Object value;

        public OperationEvent(int oper, Object value) {
            this.oper = oper;
            this.value = value;
        }
    }

    public static class SimpleOperationEvent{
        public VideoPageInfo info = new VideoPageInfo();
        public int oper;

        public SimpleOperationEvent(int oper) {
            this.oper = oper;
        }
    }

    /**
     * Used by the four events above; the no-argument constructor leaves every field at null or 0,
     * which is the state those events start from.
     */
    public static class VideoPageInfo{
        public String title;//视频名称
        public int videoId;//视频id
        public String brandSource;//视频品牌
        public int pageSource;//视频播放源
        public int sortId;//视频分类
        public int feedId;
        public int sourceType;
        public String extent;
        /**
         * isFullScreen is an int here while CommonFields uses a boolean fullScreen, so the two
         * info types are not interchangeable.
         */
        public int isFullScreen;

        public VideoPageInfo() {
        }

        /**
         * The nine arguments follow field order; the int fields videoId, pageSource, sortId,
         * feedId, sourceType and isFullScreen can be swapped without a compile error.
         */
        public VideoPageInfo(String title, int videoId, String brandSource, int pageSource, int sortId, int feedId, int sourceType, String extent, int isFullScreen) {
            this.title = title;
            this.videoId = videoId;
            this.brandSource = brandSource;
            this.pageSource = pageSource;
            this.sortId = sortId;
            this.feedId = feedId;
            this.sourceType = sourceType;
            this.extent = extent;
            this.isFullScreen = isFullScreen;
        }
    }

    public static class FtTypeEvent{
        public String ftType;

        public FtTypeEvent(String ftType) {
            this.ftType = ftType;
        }
    }

    public static class FtTypeSelectEvent{
        public String ftType;

        public FtTypeSelectEvent(String ftType) {
            this.ftType = ftType;
        }
    }

    public static class SourceEvent{
        public int source;

        public SourceEvent(int source) {
            this.source = source;
        }
    }

    public static class EmptyVideoPageEvent{
        public EmptyVideoPageEvent(){

        }
    }

    //页面关闭
    public static class CloseEvent{
        public int closeType;

        public CloseEvent(int closeType) {
            this.closeType = closeType;
        }
    }

    /**
     * SearchResultClickEvent and SearchResultShowEvent have identical fields and constructor order
     * but no common supertype, unlike RecommendClick and RecommendShow further down.
     */
    public static class SearchResultClickEvent{
        public int resTypeSo;
        public int resTypeRe;
        public int pos;
        public int scoreId;
        public String title;
        public int videoId;
        public int showType;

        public SearchResultClickEvent(int resTypeSo, int resTypeRe, int pos, int scoreId, String title, int videoId, int showType) {
            this.resTypeSo = resTypeSo;
            this.resTypeRe = resTypeRe;
            this.pos = pos;
            this.scoreId = scoreId;
            this.title = title;
            this.videoId = videoId;
            this.showType = showType;
        }
    }

    public static class SearchResultShowEvent{
        public int resTypeSo;
        public int resTypeRe;
        public int pos;
        public int scoreId;
        public String title;
        public int videoId;
        public int showType;

        public SearchResultShowEvent(int resTypeSo, int resTypeRe, int pos, int scoreId, String title, int videoId, int showType) {
            this.resTypeSo = resTypeSo;
            this.resTypeRe = resTypeRe;
            this.pos = pos;
            this.scoreId = scoreId;
            this.title = title;
            this.videoId = videoId;
            this.showType = showType;
        }
    }

    /**
     * videoType may be null, since the constructor does not substitute VideoType_Default.
     */
    public static class VideoTagEvent {
        public VideoType videoType;
        public String videoTag;

        public VideoTagEvent(VideoType videoType, String videoTag) {
            this.videoType = videoType;
            this.videoTag = videoTag;
        }
    }

    public enum VideoType {
        VideoType_Default,
        VideoType_Panoramic,
        VideoType_video,
    }

    public static class NumberEvent{
        public int number;

        public NumberEvent(int number) {
            this.number = number;
        }
    }

    public static class Refresh{
        public enum RefreshSource{
            RefreshSource_Default,
            RefreshSource_HomePage,
            RefreshSource_VideoPanoramicPage,
            RefreshSource_VideoVideoPage,
            RefreshSource_AppRecommendPage,
        }
        public RefreshSource source;

        public Refresh(RefreshSource refreshSource) {
            this.source = refreshSource;
        }
    }

    public static class PlaceholderVideoEvent{
        public PlaceholderVideoEvent(){

        }
    }

    public static class VideoInfoEvent{
        public String videoTitle;//视频名称
        public int videoId;//视频id
        public int videoModule;//视频来源模块
        public String videoCategory;// 视频分类

        /**
         * Parameter names differ from field names: title goes to videoTitle, module to videoModule
         * and category to videoCategory.
         */
        public VideoInfoEvent(String title,int videoId,int module,String category) {
            this.videoTitle = title;
            this.videoId = videoId;
            this.videoModule = module;
            this.videoCategory = category;
        }

        @Override
        public String toString() {
            // Builds a one-line text form. For title "A", id 7, module 2 and category "c" it gives
            // "video title:A, video id:7, videoModule:2, videoCategory:c " with a trailing space;
            // a null title or category prints as null.
            return  String.format("video title:%s, video id:%d, videoModule:%d, videoCategory:%s ", videoTitle, videoId, videoModule,videoCategory);
        }
    }

    public static class VideoInfoSourceEvent{
        public int source;
        public String videoTitle;//视频名称
        public int videoId;//视频id
        public int videoModule;//视频来源模块
        public String videoCategory;// 视频分类

        public VideoInfoSourceEvent(int source, String title,int videoId,int module,String category) {
            this.source = source;
            this.videoTitle = title;
            this.videoId = videoId;
            this.videoModule = module;
            this.videoCategory = category;
        }

        @Override
        public String toString() {
            // Prints the same four fields as VideoInfoEvent and leaves out source, so two events
            // that differ only in source give the same text.
            return  String.format("video title:%s, video id:%d, videoModule:%d, videoCategory:%s ", videoTitle, videoId, videoModule,videoCategory);
        }
    }

    /**
     * ModuleEvent carries a name with the module id; ModuleIdEvent carries the id alone.
     */
    public static class ModuleEvent{
        public String name;//模块名称
        public int videoModule;
        public ModuleEvent(String name, int videoModule) {
            this.name = name;
            this.videoModule = videoModule;
        }
    }

    public static class ModuleIdEvent{
        public int videoModule;
        public ModuleIdEvent(int videoModule) {
            this.videoModule = videoModule;
        }
    }

    public static class OpenUrlEvent {
        public String url;
        public OpenUrlEvent(String url) {
            this.url = url;
        }
    }

    public static class PlayUrlEvent {
        public String url;
        public PlayUrlEvent(String url) {
            this.url = url;
        }
    }

    /**
     * The compiler inlines static final int constants into the code that reads them, so a changed
     * value reaches other classes only after they are recompiled.
     */
    public static final int PAGE_FLAG_ONE = 1;
    public static final int PAGE_FLAG_TWO = 2;

    /**
     * Enter and ShowNewGuide carry no data; Enter shares its simple name with
     * MinePageStatisticEvent.Enter.
     */
    public static class Enter {
    }

    public static class ShowNewGuide {
    }

    /**
     * Has no constructor, so all four fields start at null or 0 and are set one by one after
     * creation; they mirror VideoInfoEvent's fields.
     */
    public static class Play2VRBtnClick {
        public String videoTitle;
        public int videoId;
        public int videoModule;
        public String videoCategory;
    }

    /**
     * Built with the default constructor, so both ints start at 0 until assigned.
     */
    public static class DownloadSpeed {
        public int speed;
        public int videoId;
    }

    public static class EnterVideoDetailPage {
        public String title;
        public int videoId;
        public String brandSource;
        public int pageSource;
        public int sortId;
        public VideoType videoType;
        public String videoTag;

        /**
         * Takes the VideoPageInfo-style identity fields plus a VideoType and a tag, in field
         * order; title and brandSource are both Strings and can be swapped unnoticed.
         */
        public EnterVideoDetailPage(String title, int videoId, String brandSource, int pageSource, int sortId,
                                    VideoType videoType, String videoTag) {
            this.title = title;
            this.videoId = videoId;
            this.brandSource = brandSource;
            this.pageSource = pageSource;
            this.sortId = sortId;
            this.videoType = videoType;
            this.videoTag = videoTag;
        }
    }

    /**
     * Base of the timing events of the preview page: a duration in ms for one video.
     */
    public static class TimeCost {
        public int videoId;
        public String brandSource;
        public int pageSource;
        public int sortId;

        /**
         * Package-private, so only code in this package can call it; each public subclass
         * constructor takes its measured value first and then these four arguments in the same
         * order.
         */
        TimeCost(int videoId, String brandSource, int pageSource, int sortId) {
            this.videoId = videoId;
            this.brandSource = brandSource;
            this.pageSource = pageSource;
            this.sortId = sortId;
        }
    }

    public static class DragTimeLength extends TimeCost {
        public int dragTime;

        /**
         * For example, new DragTimeLength(1200, 5, "b", 1, 2) stores dragTime 1200, videoId 5,
         * brandSource "b", pageSource 1 and sortId 2.
         */
        public DragTimeLength(int dragTime, int videoId, String brandSource, int pageSource, int sortId) {
            super(videoId, brandSource, pageSource, sortId);
            this.dragTime = dragTime;
        }
    }

    public static class CostTimeForFirstFrame extends TimeCost {
        public int costTime;

        public CostTimeForFirstFrame(int costTime, int videoId, String brandSource, int pageSource, int sortId) {
            super(videoId, brandSource, pageSource, sortId);
            this.costTime = costTime;
        }
    }

    /**
     * Shares the costTime field name with CostTimeForFirstFrame but is a separate subclass, so
     * handlers can tell the two apart by class or take both through TimeCost.
     */
    public static class VideoDragCompleteCostTime extends TimeCost {
        public int costTime;

        public VideoDragCompleteCostTime(int costTime, int videoId, String brandSource, int pageSource, int sortId) {
            super(videoId, brandSource, pageSource, sortId);
            this.costTime = costTime;
        }
    }

    /**
     * A recommended video of the preview page; resTypeSo is the source video's resource type,
     * resTypeRe the recommended one's.
     */
    public static class RecommendItem {
        public int resTypeSo;
        public int resTypeRe;
        public int pos;
        /**
         * Spelled scoreID and videoid here, unlike scoreId and videoId in the search result
         * events, so field access must use this spelling.
         */
        public int scoreID;
        public String title;
        public int videoid;

        /**
         * Package-private like the TimeCost constructor; RecommendClick and RecommendShow forward
         * all six arguments unchanged and in the same order.
         */
        RecommendItem(int resTypeSo, int resTypeRe, int pos, int scoreID, String title, int videoid) {
            this.resTypeSo = resTypeSo;
            this.resTypeRe = resTypeRe;
            this.pos = pos;
            this.scoreID = scoreID;
            this.title = title;
            this.videoid = videoid;
        }
    }

    /**
     * Neither subclass adds fields, so only the class separates a click from a show, and code that
     * takes RecommendItem receives both.
     */
    public static class RecommendClick extends RecommendItem {
        public RecommendClick(int resTypeSo, int resTypeRe, int pos, int scoreID, String title, int videoid) {
            super(resTypeSo, resTypeRe, pos, scoreID, title, videoid);
        }
    }

    public static class RecommendShow extends RecommendItem {
        public RecommendShow(int resTypeSo, int resTypeRe, int pos, int scoreID, String title, int videoid) {
            super(resTypeSo, resTypeRe, pos, scoreID, title, videoid);
        }
    }

    /**
     * The video an operation, play time or error page of the preview page is about.
     */
    public static class CommonFields {
        /**
         * Has no constructor; each event below creates a fresh instance whose fields start at
         * null, 0 or false until the caller fills them in.
         */
        public String title;
        public int videoId;
        public VideoType type;
        public String tag;
        public boolean fullScreen;
    }

    public static class VideoOperation {
        public CommonFields fields = new CommonFields();
        public int oper;

        public VideoOperation(int oper) {
            this.oper = oper;
        }
    }

    public static class VideoOperationValue {
        /**
         * val is an int, unlike the Object value of OperationEvent, so only integer values fit.
         */
        public CommonFields fields = new CommonFields();
        public int oper;
        public int val;

        public VideoOperationValue(int oper, int val) {
            this.oper = oper;
            this.val = val;
        }
    }

    public static class VideoPlaytime {
        public CommonFields fields = new CommonFields();
        public int playtime;

        public VideoPlaytime(int playtime) {
            this.playtime = playtime;
        }
    }

    public static class ShowErrorPage {
        /**
         * Like ErrorEvent, but it holds CommonFields instead of VideoPageInfo; the two info types
         * share title and videoId and little else.
         */
        public CommonFields fields = new CommonFields();
        public int errorType;

        public ShowErrorPage(int errorType) {
            this.errorType = errorType;
        }
    }
}
