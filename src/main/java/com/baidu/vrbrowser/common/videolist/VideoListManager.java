/*
 * Holds a layout of video pages, with their categories and sort options, and turns it into names,
 * keys, indexes and request URLs for the list screens. init calls loadConfig, which prefers a
 * newly delivered pageListConfigV2 string, copies it to pageListConfigLocal and then clears it,
 * and otherwise reads the local copy. It falls back to built-in defaults when the result fails
 * validation. Heartbeat responses only store new JSON and set pendingUpdate, and a later
 * reloadIfUpdated call applies it. Sort changes edit the in-memory pages, clear that page's cache
 * and set configDirty, so that saveConfigIfChanged can write them back.
 */
package com.baidu.vrbrowser.common.videolist;

import com.baidu.sw.library.base.AppContextHolder;
import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.Logger;
import com.baidu.sw.library.utils.UrlEncoder;
import com.baidu.vrbrowser.common.bean.PageConfigBean;
import com.baidu.vrbrowser.common.bean.PageListBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceCache;
import com.baidu.vrbrowser.heartbeat.HeartbeatManager;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse;
import com.baidu.vrbrowser.utils.ServerConfig;
import com.baidu.vrbrowser.utils.constants.PrefKeys;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class VideoListManager implements VideoListConfig, HeartbeatManager.OnHeartbeatActionListener {
    /**
     * The log tag reads "VideoListConfig", not the class name, so log filters must use that
     * string.
     */
    public static final String TAG = "VideoListConfig";

    /**
     * These sort constants are compared against SortItemBean.type and PageBean.sortType, so they
     * must match the type values used in SORT_ITEMS below.
     */
    public static final int SORT_TYPE_NEWEST = 1; // 最新上线
    public static final int SORT_TYPE_POPULAR = 2; // 最受欢迎
    public static final int SORT_TYPE_RATING = 3; // 评分最高
    /**
     * This is used as the fallback by getSortType when no page matches, and by setSortByName when
     * no sort item has the requested name.
     */
    public static final int DEFAULT_SORT_TYPE = SORT_TYPE_NEWEST;

    private static final String VR_PAGE_NAME = "VR视频";
    private static final String VR_PAGE_KEY = "TAB_VR";
    private static final String PAGE_3D_NAME = "巨幕影厅";
    private static final String PAGE_3D_KEY = "TAB_NP";

    /**
     * These fragments each start with '&', so they can only be appended after the query string has
     * been opened with '?clientPageType='.
     */
    private static final String CATEGORY_PARAM = "&category=";
    private static final String TAGS_PARAM = "&tags=";
    private static final String CUID_PARAM = "&cuid=";

    /**
     * The same id is used to register in init and to unregister in unInit, so the two calls must
     * stay in step.
     */
    private static final int HEARTBEAT_CMD_ID = 1012;

    /**
     * These are the default categories for the first built-in page. List order matters, because
     * getCategoryIndex and getLogPrefix report positions in this list. Each entry is built with a
     * trailing 0, the same as every default category.
     */
    private static List<PageListBean.CategoryBean> VR_CATEGORIES = new ArrayList<PageListBean.CategoryBean>() {{
        add(new PageListBean.CategoryBean("美女", "", "美女,娱乐,模特,热舞,女团,女仆,直播,写真", 0));
        add(new PageListBean.CategoryBean("运动", "", "运动,极限,冒险,飞行,体育,马拉松,过山车,滑雪,健身,特技,杂技,赛车,足球,潜水,NBA,篮球,啦啦队,马戏,跳伞,拳击,热气球,漂流,探索,奥运会", 0));
        add(new PageListBean.CategoryBean("旅游", "", "风景,旅游,海洋,草原,沙滩,建筑,游乐园,地理,日本,美国,韩国,欧洲,大陆", 0));
        add(new PageListBean.CategoryBean("音乐", "", "音乐,舞蹈,换装,歌舞,舞台艺术,舞台剧,MV,艺术,艺术/创意,创意", 0));
        add(new PageListBean.CategoryBean("惊悚", "", "惊悚,悬疑,恐怖", 0));
        add(new PageListBean.CategoryBean("剧情", "", "剧情,表演,片花,电影,言情,穿越,预告片,黑色电影,武侠,古装,微电影,网剧,情景,话剧,影视,电视剧,网络大电影,电影版,院线,经典,魔幻,粉丝电影,吐槽,悲剧,荒诞,未定义", 0));
        add(new PageListBean.CategoryBean("短片", "", "短片,广告,汽车,美食,时尚,明星,演唱会,展览,演出,综艺,地产,车展,宣传片,明星专访,发布会,明星访谈,新闻,短剧,小品,电影,发布会,节日习俗,分享会,摄影,颁奖典礼", 0));
        add(new PageListBean.CategoryBean("科幻", "", "科幻,奇幻,科技", 0));
        add(new PageListBean.CategoryBean("记录片", "", "纪录片,动物,访谈,历史,传记,宇宙,宗教,涨知识,公益,教育,纪实片,记录,评测,硬件,纪实", 0));
        add(new PageListBean.CategoryBean("二次元", "", "游戏,动画,二次元,动漫,萌宠,零食,校园,第一视角,学院,万圣节,圣诞,国漫,青春,纯爱,热血,励志,日漫,剧场版", 0));
        add(new PageListBean.CategoryBean("搞笑", "", "喜剧,搞笑,恶作剧,作死,鬼畜", 0));
        add(new PageListBean.CategoryBean("更多", "", "推荐", 0));
    }};

    /**
     * These are the default categories for the second built-in page. Several entries repeat tag
     * strings from VR_CATEGORIES as separate objects, so changing one list does not change the
     * other.
     */
    private static List<PageListBean.CategoryBean> PAGE_3D_CATEGORIES = new ArrayList<PageListBean.CategoryBean>() {{
        add(new PageListBean.CategoryBean("惊悚", "", "惊悚,悬疑,恐怖", 0));
        add(new PageListBean.CategoryBean("动作", "", "战争,动作,西部,军事,灾难,枪战,犯罪", 0));
        add(new PageListBean.CategoryBean("剧情", "", "剧情,表演,片花,电影,言情,穿越,预告片,黑色电影,武侠,古装,微电影,网剧,情景,话剧,影视,电视剧,网络大电影,电影版,院线,经典,魔幻,粉丝电影,吐槽,悲剧,荒诞,未定义", 0));
        add(new PageListBean.CategoryBean("科幻", "", "科幻,奇幻,科技", 0));
        add(new PageListBean.CategoryBean("搞笑", "", "喜剧,搞笑,恶作剧,作死,鬼畜", 0));
        add(new PageListBean.CategoryBean("爱情", "", "爱情", 0));
        add(new PageListBean.CategoryBean("家庭", "", "家庭,生活,亲子,婚庆,烹饪,儿童,戏曲,家居,婚礼", 0));
        add(new PageListBean.CategoryBean("二次元", "", "游戏,动画,二次元,动漫,萌宠,零食,校园,第一视角,学院,万圣节,圣诞,国漫,青春,纯爱,热血,励志,日漫,剧场版", 0));
        add(new PageListBean.CategoryBean("音乐", "", "音乐,舞蹈,换装,歌舞,舞台艺术,舞台剧,MV,艺术,艺术/创意,创意", 0));
        add(new PageListBean.CategoryBean("记录片", "", "纪录片,动物,访谈,历史,传记,宇宙,宗教,涨知识,公益,教育,纪实片,记录,评测,硬件,纪实", 0));
    }};

    /**
     * Each sort item pairs a type with a display name and a request key. The newest-first item has
     * an empty key, so getListRequestUrl adds no sort parameter for it.
     */
    private static List<PageListBean.SortItemBean> SORT_ITEMS = new ArrayList<PageListBean.SortItemBean>() {{
        add(new PageListBean.SortItemBean(SORT_TYPE_NEWEST, "最新上线", ""));
        add(new PageListBean.SortItemBean(SORT_TYPE_POPULAR, "最受欢迎", "sort_view"));
        add(new PageListBean.SortItemBean(SORT_TYPE_RATING, "评分最高", "sort_score"));
    }};

    /**
     * This is the same list object as SORT_ITEMS, not a copy, so both default pages share one sort
     * list.
     */
    private static List<PageListBean.SortItemBean> DEFAULT_SORT_ITEMS = SORT_ITEMS;

    /**
     * Page types are stored as enum ordinals, and getPageType turns them back into enum constants.
     * When loadConfig falls back to these defaults, pageConfig.pageList refers to these static
     * objects directly. Sort changes therefore modify them for the life of the process.
     */
    private static List<PageListBean.PageBean> DEFAULT_PAGES = new ArrayList<PageListBean.PageBean>() {{
        add(new PageListBean.PageBean(PageType.kVRPage.ordinal(), VR_PAGE_NAME, VR_PAGE_KEY, VR_CATEGORIES, DEFAULT_SORT_TYPE, SORT_ITEMS));
        add(new PageListBean.PageBean(PageType.k3DPage.ordinal(), PAGE_3D_NAME, PAGE_3D_KEY, PAGE_3D_CATEGORIES, DEFAULT_SORT_TYPE, DEFAULT_SORT_ITEMS));
    }};

    /**
     * This is the active page layout, read by every query method. It is null before init and after
     * unInit, and in that state most getters return null or their default value.
     */
    private PageListBean pageConfig;
    /**
     * This is set by updateSortType and cleared by saveConfigIfChanged, so a save happens at most
     * once per batch of sort changes.
     */
    private boolean configDirty = false;
    /**
     * This is set when a heartbeat stores a new pageListConfigV2 value, and consumed by
     * reloadIfUpdated.
     */
    private boolean pendingUpdate = false;
    /**
     * This is optional and may be null. loadConfig and updateSortType skip cache clearing when it
     * is not set.
     */
    private OnlineResourceCache cacheListener;

    @Override
    public void init() {
        // The config is loaded before registering for heartbeats. This ensures pageConfig exists
        // before onHeartbeatAction can flag an update.
        loadConfig();
        HeartbeatManager.getInstance().registerHeartbeatDefault(HEARTBEAT_CMD_ID, this);
    }

    @Override
    public void unInit() {
        // After this call, pageConfig is dropped, and the lookups return null until init runs
        // again.
        HeartbeatManager.getInstance().unregisterHeartbeat(HEARTBEAT_CMD_ID);
        if (pageConfig != null) {
            pageConfig = null;
        }
    }

    @Override
    public void setResourceCache(OnlineResourceCache cacheListener) {
        // Call this before init so the cache is cleared when init loads a new pageListConfigV2. If
        // it is set later, only the later reloads and sort changes reach it.
        this.cacheListener = cacheListener;
    }

    /**
     * A page passes only if it has a non-empty name and request key, a pageType other than
     * kUnknowPage, a sortType other than -1, and non-empty sort and category lists. The range of
     * pageType and the contents of the lists are not checked.
     */
    private boolean isValidPage(PageListBean.PageBean page) {
        boolean valid = false;
        if (page != null && page.name != null && !page.name.isEmpty()) {
            if (page.requestKey != null && !page.requestKey.isEmpty()) {
                if (page.pageType != PageType.kUnknowPage.ordinal()) {
                    if (page.sortType != -1) {
                        if (page.sortList != null && !page.sortList.isEmpty()) {
                            if (page.categoryList != null && !page.categoryList.isEmpty()) {
                                valid = true;
                            }
                        }
                    }
                }
            }
        }
        return valid;
    }

    /**
     * A layout passes only with at least two pages, each valid by isValidPage. For example, a
     * parsed config with one good page is rejected, and loadConfig then swaps in the defaults.
     */
    private boolean isValidPageList(PageListBean pageList) {
        boolean valid = false;
        if (pageList != null && pageList.pageList != null) {
            if (pageList.pageList.size() >= 2) {
                valid = true;
                for (PageListBean.PageBean page : pageList.pageList) {
                    if (!isValidPage(page)) {
                        valid = false;
                        break;
                    }
                }
            }
        }
        return valid;
    }

    private void loadConfig() {
        // pageListConfigV2 holds a newly delivered configuration that has not been applied yet,
        // and onHeartbeatAction writes to it.
        String value = ConfigManager.getInstance().getString(PrefKeys.pageListConfigV2);
        if (value != null && !value.isEmpty()) {
            // Success here only means the JSON parsed. The value is promoted to local storage
            // before isValidPageList checks it.
            boolean success = parseConfig(value);
            if (success) {
                if (cacheListener != null) {
                    // The cached video lists were built from the old layout, so they are dropped
                    // whenever a new one is taken.
                    cacheListener.clearCache(OnlineResourceCache.CacheType.kVideoList);
                }

                // The new value is copied to local storage and the V2 key is emptied. This way
                // later starts use the local copy, and the same update is not applied twice.
                ConfigManager.getInstance().putString(PrefKeys.pageListConfigLocal, value);
                ConfigManager.getInstance().putString(PrefKeys.pageListConfigV2, "");
            }
        } else {
            // No new value is waiting, so the last promoted copy is used. If it is empty,
            // parseConfig returns false and pageConfig keeps its previous value.
            value = ConfigManager.getInstance().getString(PrefKeys.pageListConfigLocal);
            parseConfig(value);
        }
        // Whatever the source, an invalid or missing layout is replaced by the built-in
        // DEFAULT_PAGES.
        if (!isValidPageList(pageConfig)) {
            pageConfig = new PageListBean();
            pageConfig.pageList = DEFAULT_PAGES;
        }
    }

    /**
     * Returns true only for a non-empty string that Gson parses without throwing. pageConfig is
     * overwritten only in that case, so a failed parse keeps the previous layout.
     */
    private boolean parseConfig(String value) {
        boolean success = false;
        if (value != null && !value.isEmpty()) {
            try {
                Logger.debug(TAG, String.format("buildPageList value=%s", value));
                Gson gson = new Gson();
                pageConfig = gson.fromJson(value, PageListBean.class);
                Logger.debug(TAG, String.format("buildPageList finished!"));
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, String.format("buildPageList exception!"));
            }
        }
        return success;
    }

    @Override
    public void onHeartbeatAction(CCResponse.ActionMapBean actionMapBean, int errCode) {
        // Responses with a non-zero error code are ignored, and pendingUpdate stays unchanged.
        if (errCode == 0) {
            Logger.debug(TAG, "onHeartbeatAction actionMapBean: " + actionMapBean.toString() + "errCode: " + errCode);
            if (actionMapBean != null && actionMapBean.getActions() != null && actionMapBean.getActions().size() > 0) {
                // Only the first action and its first kv config group are read. Any later entries
                // in the response are ignored.
                CCResponse.ActionMapBean.ActionsBean actionBean = actionMapBean.getActions().get(0);
                if (actionBean != null && actionBean.getKv_configs() != null && actionBean.getKv_configs().size() > 0) {
                    CCResponse.ActionMapBean.ActionsBean.KvConfigsBean kvConfigBean = actionBean.getKv_configs().get(0);
                    if (kvConfigBean != null && kvConfigBean.getConfigs() != null && kvConfigBean.getConfigs().size() > 0) {
                        List<CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean> keyValueBeanList = kvConfigBean.getConfigs();
                        if (keyValueBeanList != null) {
                            boolean isSucess = false;
                            for (CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean keyValueBean : keyValueBeanList) {
                                String key = keyValueBean.getKey();
                                String value = keyValueBean.getValue();
                                Logger.debug(TAG, String.format("onHeartbeatAction: cmdId=%d, key=%s, value=%s", HEARTBEAT_CMD_ID, key, value));
                                // Only the pageListConfigV2 key with a non-empty value is stored.
                                // The config is not applied here; pendingUpdate defers the reload
                                // to the next reloadIfUpdated call.
                                if (key != null && !key.isEmpty() && value != null && !value.isEmpty()) {
                                    if (key.equals(PrefKeys.pageListConfigV2)) {
                                        ConfigManager.getInstance().putString(PrefKeys.pageListConfigV2, value);
                                        isSucess = true;
                                    }
                                }
                            }
                            // The version is reported back only when the expected key was stored.
                            // Otherwise the heartbeat keeps the old version and can deliver the
                            // config again.
                            if (isSucess == true) {
                                HeartbeatManager.getInstance().updateVersion(actionMapBean.getCmd(), kvConfigBean.getName(), kvConfigBean.getVersion());
                                pendingUpdate = true;
                            }
                        }
                    }
                }
            }
        }
    }

    // Reloads the page list when a heartbeat has delivered a new configuration.
    @Override
    public boolean reloadIfUpdated() {
        // The flag is cleared after loadConfig runs. The return value tells the caller whether the
        // layout may have changed and views should be rebuilt.
        boolean updated = false;
        if (pendingUpdate) {
            loadConfig();
            pendingUpdate = false;
            updated = true;
        }
        return updated;
    }

    @Override
    public List<String> getPageNames() {
        // Returns null when there is no layout. Otherwise it returns names in page order, skipping
        // null pages but keeping null names.
        List<String> pageNames = null;
        if (pageConfig != null && pageConfig.pageList != null) {
            pageNames = new ArrayList<>();
            for (PageListBean.PageBean page : pageConfig.pageList) {
                if (page != null) {
                    pageNames.add(page.name);
                }
            }
        }
        return pageNames;
    }

    @Override
    public PageConfigBean.PageNameBean getPageConfig(PageType pageType) {
        // The lookup is by enum type through findPageByType. It returns null for kUnknowPage or
        // when no page has that type.
        PageListBean.PageBean page = findPageByType(pageType);
        PageConfigBean.PageNameBean pageNameBean;
        if (page == null) {
            pageNameBean = null;
        } else {
            pageNameBean = new PageConfigBean.PageNameBean();
            pageNameBean.pageName = page.name;
            pageNameBean.categoryNames = new ArrayList<>();
            if (page.categoryList != null) {
                for (PageListBean.CategoryBean config : page.categoryList) {
                    if (config != null) {
                        pageNameBean.categoryNames.add(config.name);
                    }
                }
            }
        }
        return pageNameBean;
    }

    @Override
    public PageConfigBean.PageNameBean getConfigByName(String pageName) {
        // This is the same projection as getPageConfig, but the lookup is by exact page name.
        PageListBean.PageBean page = findPage(pageName);
        PageConfigBean.PageNameBean pageNameBean;
        if (page == null) {
            pageNameBean = null;
        } else {
            pageNameBean = new PageConfigBean.PageNameBean();
            pageNameBean.pageName = page.name;
            pageNameBean.categoryNames = new ArrayList<>();
            if (page.categoryList != null) {
                for (PageListBean.CategoryBean config : page.categoryList) {
                    if (config != null) {
                        pageNameBean.categoryNames.add(config.name);
                    }
                }
            }
        }
        return pageNameBean;
    }

    /**
     * Finds the first page whose name equals pageName exactly, using a case-sensitive match. It
     * returns null for a null or empty name, or when there is no layout.
     */
    private final PageListBean.PageBean findPage(String pageName) {
        PageListBean.PageBean found = null;
        if (pageName != null && !pageName.isEmpty()) {
            if (pageConfig !=null && pageConfig.pageList != null) {
                for (PageListBean.PageBean page : pageConfig.pageList) {
                    if (page != null && page.name != null && page.name.equals(pageName)) {
                        found = page;
                        break;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Returns the first page whose stored ordinal maps to pageType. Every page's type is converted
     * through getPageType, so each pageType value reached in the loop must be a valid ordinal.
     */
    private final PageListBean.PageBean findPageByType(PageType pageType) {
        PageListBean.PageBean found = null;
        if (pageType != PageType.kUnknowPage) {
            if (pageConfig !=null && pageConfig.pageList != null) {
                for (PageListBean.PageBean page : pageConfig.pageList) {
                    if (getPageType(page) == pageType) {
                        found = page;
                        break;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Both names must be non-empty. The page is located first, and then the category is searched
     * within that page only.
     */
    private final PageListBean.CategoryBean findCategory(String pageName, String categoryName) {
        PageListBean.CategoryBean found = null;
        if (pageName != null && !pageName.isEmpty()) {
            if (categoryName != null && !categoryName.isEmpty()) {
                PageListBean.PageBean page = findPage(pageName);
                found = findCategoryIn(page, categoryName);
            }
        }
        return found;
    }

    /**
     * Returns the first category in list order with an exactly equal name, or null if the page or
     * the name is missing.
     */
    private final PageListBean.CategoryBean findCategoryIn(PageListBean.PageBean page, String categoryName) {
        PageListBean.CategoryBean found = null;
        if (page != null && page.categoryList != null) {
            if (categoryName != null && !categoryName.isEmpty()) {
                for (PageListBean.CategoryBean category : page.categoryList) {
                    if (category != null && category.name != null && category.name.equals(categoryName)) {
                        found = category;
                        break;
                    }
                }
            }
        }
        return found;
    }

    private PageType getPageType(PageListBean.PageBean page) {
        // Maps the stored ordinal back to its enum constant. A value outside the enum's range
        // throws ArrayIndexOutOfBoundsException.
        return PageType.values()[page.pageType];
    }

    @Override
    public PageType getPageType(String pageName) {
        PageListBean.PageBean page = findPage(pageName);
        // Unknown names map to kUnknowPage rather than null, so callers can compare against it.
        return page == null ? PageType.kUnknowPage : getPageType(page);
    }

    @Override
    public PageConfigBean getConfig() {
        PageConfigBean pageListNameBean;
        // Returns null when there is no layout. Otherwise each page is placed in pageVR or page3D
        // according to its type.
        if (pageConfig != null && pageConfig.pageList != null) {
            pageListNameBean = new PageConfigBean();
            for (PageListBean.PageBean page : pageConfig.pageList) {
                if (page != null) {
                    PageConfigBean.PageNameBean pageNameBean = new PageConfigBean.PageNameBean();
                    pageNameBean.pageName = page.name;
                    pageNameBean.categoryNames = new ArrayList<>();
                    if (page.categoryList != null) {
                        for (PageListBean.CategoryBean config : page.categoryList) {
                            if (config != null) {
                                pageNameBean.categoryNames.add(config.name);
                            }
                        }
                    }
                    PageType pageType = getPageType(page);
                    // If two pages share a type, the later one overwrites the earlier one. Pages
                    // of any other type are left out of the result.
                    if (pageType == PageType.kVRPage) {
                        pageListNameBean.pageVR = pageNameBean;
                    } else if (pageType == PageType.k3DPage) {
                        pageListNameBean.page3D = pageNameBean;
                    }
                }
            }
        } else {
            pageListNameBean = null;
        }
        return pageListNameBean;
    }

    @Override
    public String getListRequestUrl(String pageName, String categoryName) {
        String result = null;
        Logger.debug(TAG, String.format("getListRequestUrl pageName = %s, categoryName = %s", pageName, categoryName));
        PageListBean.PageBean page = findPage(pageName);
        if (page != null) {
            PageListBean.CategoryBean category = findCategoryIn(page, categoryName);
            if (category != null) {
                // The category's request category and tags are URL-encoded before they are
                // appended as query values.
                String requestCategory = UrlEncoder.encode(category.requestCategory);
                String requestTags = UrlEncoder.encode(category.requestTags);
                String domain = ServerConfig.getApiBaseUrl();
                String cuid = AppContextHolder.getCuid();
                // For example, with requestKey TAB_VR and a sort type whose item key is sort_view,
                // the URL is base +
                // "api/v1/movie?clientPageType=TAB_VR&category=…&tags=…&sort_view=1&cuid=…".
                String requestUrl = domain + "api/v1/movie?clientPageType=" + page.requestKey;
                requestUrl += CATEGORY_PARAM + requestCategory + TAGS_PARAM + requestTags;
                // The sort parameter is added only when the page's current sortType matches an
                // item with a non-empty key. The default newest-first item adds nothing.
                String sortKey = getSortKey(page);
                if (sortKey != null && !sortKey.isEmpty()) {
                    requestUrl +=String.format("&%s=1", sortKey);
                }
                requestUrl += CUID_PARAM + cuid;
                result = requestUrl;
            }
        }
        return result;
    }

    /**
     * Returns the request key of the first sort item whose type equals the page's sortType. It
     * returns null when the list is empty or nothing matches.
     */
    private String getSortKey(PageListBean.PageBean page) {
        if (page != null && page.sortList != null && !page.sortList.isEmpty()) {
            for (PageListBean.SortItemBean sortItemBean : page.sortList) {
                if (sortItemBean.type == page.sortType) {
                    return sortItemBean.requestKey;
                }
            }
        }
        return null;
    }

    @Override
    public String getListRequestUrlByType(PageType pageType, String requestCategory, String requestTags) {
        PageListBean.PageBean page = findPageByType(pageType);
        String result;
        if (page == null) {
            result = null;
        } else {
            String domain = ServerConfig.getApiBaseUrl();
            String cuid = AppContextHolder.getCuid();
            requestCategory = UrlEncoder.encode(requestCategory);
            requestTags = UrlEncoder.encode(requestTags);
            String requestUrl = domain + "api/v1/movie?clientPageType=" + page.requestKey;
            requestUrl += CATEGORY_PARAM + requestCategory + TAGS_PARAM + requestTags;
            requestUrl += CUID_PARAM + cuid;
            result = requestUrl;
        }
        return result;
    }

    @Override
    public String getCountRequestUrl(String pageName, String categoryName) {
        String result = null;
        Logger.debug(TAG, String.format("getCountRequestUrl pageName = %s, categoryName = %s", pageName, categoryName));
        PageListBean.PageBean page = findPage(pageName);
        if (page != null) {
            PageListBean.CategoryBean category = findCategoryIn(page, categoryName);
            if (category != null) {
                String requestCategory = UrlEncoder.encode(category.requestCategory);
                String requestTags = UrlEncoder.encode(category.requestTags);
                String domain = ServerConfig.getApiBaseUrl();
                String cuid = AppContextHolder.getCuid();
                String requestUrl = domain + "api/v1/movie/count?clientPageType=" + page.requestKey;
                requestUrl += CATEGORY_PARAM + requestCategory + TAGS_PARAM + requestTags + CUID_PARAM + cuid;
                result = requestUrl;
            }
        }
        return result;
    }

    @Override
    public String getPageKey(String pageName) {
        PageListBean.PageBean page = findPage(pageName);
        // The key format comes from PageBean.toKey. Null is returned when the page name is not
        // found.
        return page == null ? null : page.toKey();
    }

    @Override
    public String getCategoryKey(String pageName, String categoryName) {
        // Both names must be non-empty and the category must belong to that page, otherwise this
        // returns null.
        PageListBean.CategoryBean category = findCategory(pageName, categoryName);
        return category == null ? null : category.toKey();
    }

    /**
     * Produces "[page-category] [name-name]". The first number is the enum ordinal of the page
     * type, not the page's list position. The second number is the category position counting from
     * 1, or -1 if it is not found. For example, the third category gives "[<ordinal>-3]
     * [pageName-categoryName]".
     */
    @Override
    public String getLogPrefix(String pageName, String categoryName) {
        PageType pageType = getPageType(pageName);
        // For an unknown page name this is the ordinal of kUnknowPage.
        int pageIndex = pageType.ordinal();
        int categoryIndex = -1;
        PageListBean.PageBean pageConfigBean = findPage(pageName);
        if (pageConfigBean != null && pageConfigBean.categoryList != null) {
            for (int i = 0; i < pageConfigBean.categoryList.size(); ++i) {
                PageListBean.CategoryBean category = pageConfigBean.categoryList.get(i);
                if (category != null && category.name != null && category.name.equals(categoryName)) {
                    categoryIndex = i + 1;
                    break;
                }
            }
        }
        return String.format("[%d-%d] [%s-%s]", pageIndex, categoryIndex, pageName, categoryName);
    }

    @Override
    public int getIndexWithBaseLine(String pageName, String categoryName, int start) {
        PageListBean.CategoryBean category = findCategory(pageName, categoryName);
        return  category != null ? start + category.indexBaseLine : start;
    }

    @Override
    public int getPageIndex(String pageName, int defaultValue) {
        int pos = defaultValue;
        if (pageName != null && !pageName.isEmpty()) {
            if (pageConfig != null && pageConfig.pageList != null) {
                for (int i = 0; i < pageConfig.pageList.size(); ++i) {
                    PageListBean.PageBean page = pageConfig.pageList.get(i);
                    if (page != null && page.name != null && page.name.equals(pageName)) {
                        pos = i;
                        break;
                    }
                }
            }
        }
        return pos;
    }

    @Override
    public int getCategoryIndex(String pageName, String categoryName, int defaultValue) {
        int pos = defaultValue;
        if (pageName != null && !pageName.isEmpty()) {
            if (categoryName != null && !categoryName.isEmpty()) {
                if (pageConfig != null && pageConfig.pageList != null) {
                    for (int i = 0; i < pageConfig.pageList.size(); ++i) {
                        PageListBean.PageBean page = pageConfig.pageList.get(i);
                        if (page != null && page.name != null && page.name.equals(pageName)) {
                            List<PageListBean.CategoryBean> categoryList = page.categoryList;
                            if (categoryList != null) {
                                for (int j = 0; j < categoryList.size(); ++j) {
                                    PageListBean.CategoryBean category = categoryList.get(j);
                                    if (category != null && category.name != null && category.name.equals(categoryName)) {
                                        pos = j;
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        return pos;
    }

    // Saves the page list locally once a sort type has been changed.
    @Override
    public boolean saveConfigIfChanged() {
        // Gson serializes the in-memory layout, including any sort changes, into
        // pageListConfigLocal. This is the key that loadConfig reads on later starts.
        boolean saved = false;
        try {
            if (pageConfig != null && configDirty) {
                // The flag is cleared before serializing, so a failure caught below does not cause
                // a retry on the next call.
                configDirty = false;
                Gson gson = new Gson();
                String value = gson.toJson(pageConfig);
                ConfigManager.getInstance().putString(PrefKeys.pageListConfigLocal, value);
                saved = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * Returns the stored sortType for a known page, and DEFAULT_SORT_TYPE when the name is not
     * found.
     */
    public int getSortType(String pageName) {
        PageListBean.PageBean pageConfigBean = findPage(pageName);
        return pageConfigBean != null? pageConfigBean.sortType : DEFAULT_SORT_TYPE;
    }

    /**
     * Passes the raw type through without checking it against the page's sort list.
     */
    public boolean setSortType(String pageName, int type) {
        PageListBean.PageBean pageConfigBean = findPage(pageName);
        return updateSortType(pageConfigBean, type);
    }

    /**
     * Returning false for an unchanged value avoids clearing the page cache and scheduling a save
     * when nothing changed.
     */
    private boolean updateSortType(PageListBean.PageBean pageConfigBean, int type) {
        // This returns true only when an existing page gets a different sort type. In that case
        // the cached lists for that page are dropped and the config is marked for saving by
        // saveConfigIfChanged.
        boolean changed = true;
        if (pageConfigBean != null && pageConfigBean.sortType != type) {
            pageConfigBean.sortType = type;
            if (cacheListener != null) {
                cacheListener.clearVideoPage(pageConfigBean.name);
            }
            configDirty = true;
        } else {
            changed = false;
        }
        return changed;
    }

    @Override
    public List<String> getSortNamesOfPage(String pageName) {
        List<String> sortNames = null;
        PageListBean.PageBean pageConfigBean = findPage(pageName);
        if (pageConfigBean != null && pageConfigBean.sortList != null) {
            sortNames = new ArrayList<>();
            for (PageListBean.SortItemBean sortItemBean : pageConfigBean.sortList) {
                sortNames.add(sortItemBean.name);
            }
        }
        return sortNames;
    }

    public List<String> getSortNames(PageType pageType) {
        // This works like getSortNamesOfPage, but the page is found by type.
        List<String> sortNames = null;
        PageListBean.PageBean pageConfigBean = findPageByType(pageType);
        if (pageConfigBean != null && pageConfigBean.sortList != null) {
            sortNames = new ArrayList<>();
            for (PageListBean.SortItemBean sortItemBean : pageConfigBean.sortList) {
                sortNames.add(sortItemBean.name);
            }
        }
        return sortNames;
    }

    @Override
    public String getCurrentSortName(String pageName) {
        String result = null;
        PageListBean.PageBean pageConfigBean = findPage(pageName);
        if (pageConfigBean != null && pageConfigBean.sortList != null) {
            for (PageListBean.SortItemBean sortItemBean : pageConfigBean.sortList) {
                if (sortItemBean.type == pageConfigBean.sortType) {
                    result = sortItemBean.name;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean setSortByName(String pageName, String newSortName) {
        boolean updated = false;
        PageListBean.PageBean pageConfigBean = findPage(pageName);
        if (pageConfigBean != null && pageConfigBean.sortList != null) {
            int newSortType = DEFAULT_SORT_TYPE;
            for (PageListBean.SortItemBean sortItemBean : pageConfigBean.sortList) {
                if (sortItemBean.name.equals(newSortName)) {
                    newSortType = sortItemBean.type;
                    break;
                }
            }
            updated = updateSortType(pageConfigBean, newSortType);
        }
        return updated;
    }
}
