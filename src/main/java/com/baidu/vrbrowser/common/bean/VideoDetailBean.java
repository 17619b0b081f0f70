/*
 * Holds one video's details and, through the nested VideoFormat, the list of formats it can be
 * played or downloaded in. Most members are plain stored values with no checks. The format list is
 * the exception: getFt sorts it in place by VideoFormat.getPriority the first time it is read
 * after setFt. getDefaultPlayFt and getDefaultDownloadFt both read the list through getFt, so they
 * pick from the order sortFt produced. The isFtSort flag ties these together: setFt clears it,
 * sortFt sets it, and while it is set no further sorting happens.
 */
package com.baidu.vrbrowser.common.bean;

import com.baidu.vrbrowser.common.constant.CommonModelConst;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoDetailBean {
    private int id;
    private String name;
    private String desc;
    private String fullDesc;
    private String type;
    private String category;
    private int remarks;
    private String score;
    private int playCount;
    private int duration;
    private int year;
    /**
     * Kept as a plain Object with no conversion, so readers must check its runtime type before
     * casting; the same holds for actor and extra.
     */
    private Object area;
    private Object actor;
    private int sortId;
    private String pageType;
    private String url;
    private List<String> tag;
    private List<String> smallThumbnails;
    private List<String> bigThumbnails;
    /**
     * Formats of this video, stored by reference. getFt reorders this same list, so the caller
     * that passed it to setFt sees the new order too.
     */
    private List<VideoFormat> ft;
    private String brandType;
    private int videoCount;
    private int videoCountTotal;
    private boolean ifNew;
    private String shareLink;
    private String shareText;
    private int resourceType;
    private int supportDownload = 1; // 默认属性，可下载
    private int supportShare = 1; // 默认属性，可分享
    private boolean isStoragePhone; // 是否本地视频。外部存储视频
    private int videoFrom = 0;
    private Object extra;

    /**
     * Set once ft has been sorted and cleared by setFt, so a list given to setFt after a sorting
     * getFt call is sorted on the next getFt call.
     */
    private boolean isFtSort = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFullDesc() {
        return fullDesc;
    }

    public void setFullDesc(String fullDesc) {
        this.fullDesc = fullDesc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getRemarks() {
        return remarks;
    }

    public void setRemarks(int remarks) {
        this.remarks = remarks;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public Object getArea() {
        return area;
    }

    public void setArea(Object area) {
        this.area = area;
    }

    public Object getActor() {
        return actor;
    }

    public void setActor(Object actor) {
        this.actor = actor;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<String> getTag() {
        return tag;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }

    public List<String> getSmallThumbnails() {
        return smallThumbnails;
    }

    public void setSmallThumbnails(List<String> smallThumbnails) {
        this.smallThumbnails = smallThumbnails;
    }

    public List<String> getBigThumbnails() {
        return bigThumbnails;
    }

    public void setBigThumbnails(List<String> bigThumbnails) {
        this.bigThumbnails = bigThumbnails;
    }

    /**
     * Sorts on the first read after setFt and returns the stored list itself, not a copy. Elements
     * added or changed through the returned list afterwards are not re-sorted, because isFtSort
     * stays set until setFt is called again.
     */
    public List<VideoFormat> getFt() {
        sortFt();
        return ft;
    }

    /**
     * Keeps the caller's list and clears the flag, so the next getFt sorts it in place by
     * priority. Passing null leaves getFt returning null.
     */
    public void setFt(List<VideoFormat> ft) {
        this.ft = ft;
        isFtSort = false;
    }

    public void setBrandType(String brandType) {
        this.brandType = brandType;
    }

    public String getBrandType() {
        return brandType;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCountTotal(int videoCountTotal) {
        this.videoCountTotal = videoCountTotal;
    }

    public int getVideoCountTotal() {
        return videoCountTotal;
    }

    public void setIfNew(boolean ifNew) {
        this.ifNew = ifNew;
    }

    public boolean getIfNew() {
        return ifNew;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getShareText() {
        return shareText;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setSupportDownload(int supportDownload) {
        this.supportDownload = supportDownload;
    }

    public int getSupportDownload() {
        return supportDownload;
    }

    public void setSupportShare(int supportShare) {
        this.supportShare = supportShare;
    }

    public int getSupportShare() {
        return supportShare;
    }

    public void setIsStoragePhone(boolean isStoragePhone) {
        this.isStoragePhone = isStoragePhone;
    }

    public boolean getIsStoragePhone() {
        return isStoragePhone;
    }

    public void setVideoFrom(int videoFrom) {
        this.videoFrom = videoFrom;
    }

    public int getVideoFrom() {
        return videoFrom;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public Object getExtra() {
        return extra;
    }

    /**
     * Picks the format to play: the sole entry when there is one, otherwise the first "HIGH" entry
     * in sorted order, otherwise the first entry. Returns null when the list is null or empty.
     * Example: formats [LOW, HIGH, SUPER] sort to [SUPER, HIGH, LOW], and HIGH is returned even
     * though SUPER comes first.
     */
    public VideoFormat getDefaultPlayFt() {
        VideoFormat defaultFt = null;
        List<VideoFormat> ftList = getFt();
        if(ftList != null && !ftList.isEmpty()) {
            int size = ftList.size();
            if(size == 1) {
                defaultFt = ftList.get(0);
            } else if(size > 1) {
                VideoFormat ftBean;
                for(int i = 0; i < size; i++) {
                    ftBean = ftList.get(i);
                    // The match is exact and case-sensitive, so "high" is skipped, and entries
                    // with a null type are passed over rather than chosen.
                    if(ftBean != null && ftBean.getType() != null && ftBean.getType().equals("HIGH")) {
                        defaultFt = ftBean;
                        break;
                    }
                }
                // With no HIGH entry, this falls back to the head of the sorted list, which has
                // the smallest priority value; [LOW, SUPER] sorts to [SUPER, LOW] and yields
                // SUPER.
                if(defaultFt == null) {
                    defaultFt = ftList.get(0);
                }
            }
        }
        return defaultFt;
    }

    /**
     * The download default is the head of the sorted list with no HIGH preference, so [HIGH,
     * SUPER] yields SUPER. Returns null on a null or empty list.
     */
    public VideoFormat getDefaultDownloadFt() {
        VideoFormat defaultFt = null;
        List<VideoFormat> ftList = getFt();
        if(ftList != null && !ftList.isEmpty()) {
            defaultFt = ftList.get(0);
        }
        return defaultFt;
    }

    /**
     * Sorts ft ascending by getPriority, then sets isFtSort so that repeated getFt calls do no
     * work.
     */
    private void sortFt() {
        if(isFtSort) {
           return;
        }
        // A null or empty list returns before the flag is set, so each later getFt checks it again
        // until setFt supplies a list.
        if(ft == null || ft.isEmpty()) {
            return;
        }
        int size = ft.size();
        // A single entry needs no sort but is still marked as sorted.
        if(size > 1) {
            Collections.sort(ft, new Comparator<VideoFormat>() {
                @Override
                public int compare(final VideoFormat f1, final VideoFormat f2) {
                    // Priorities lie in -1..2, so the subtraction cannot overflow.
                    // Collections.sort is stable, so two entries of the same type keep their
                    // relative order.
                    return f1.getPriority() - f2.getPriority();
                }
            });
        }
        isFtSort = true;
    }

    @Override
    public String toString() {
        // Shows only url and name; the other fields, including the format list, are left out.
        return String.format("VideoDetailBean: url:%s, name:%s", url, name);
    }

    //---- VideoFormat ----
    public static class VideoFormat {
        private int id;
        private int movieId;
        /**
         * Only the exact strings "SUPER", "HIGH" and "LOW" are recognized, both by getTypeValue
         * and getPriority and by the HIGH choice in getDefaultPlayFt.
         */
        private String type;
        private String playUrl;
        private String fullUrl;
        private String fileSize;
        private String fileHash;
        private int width;
        private int height;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getMovieId() {
            return movieId;
        }

        public void setMovieId(int movieId) {
            this.movieId = movieId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPlayUrl() {
            return playUrl;
        }

        public void setPlayUrl(String playUrl) {
            this.playUrl = playUrl;
        }

        public String getFullUrl() {
            return fullUrl;
        }

        public void setFullUrl(String fullUrl) {
            this.fullUrl = fullUrl;
        }

        public String getFileSize() {
            return fileSize;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }

        public String getFileHash() {
            return fileHash;
        }

        public void setFileHash(String fileHash) {
            this.fileHash = fileHash;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        /**
         * Maps type to a CommonModelConst code. Because equals is called on the constant, a null
         * type falls through to ftDefault, as does any unrecognized string.
         */
        public short getTypeValue() {
            short ftTypeInt = CommonModelConst.ftDefault; // 取默认值，清晰度未知
            if("SUPER".equals(type)) {
                ftTypeInt = CommonModelConst.ftSuper;
            } else if("HIGH".equals(type)) {
                ftTypeInt = CommonModelConst.ftHigh;
            } else if("LOW".equals(type)) {
                ftTypeInt = CommonModelConst.ftLow;
            }
            return ftTypeInt;
        }

        /**
         * Sort key for sortFt, where a smaller value comes earlier: SUPER 0, HIGH 1, LOW 2.
         * Example: [LOW, SUPER, HIGH] gives keys 2, 0, 1 and sorts to SUPER, HIGH, LOW.
         */
        public int getPriority() {
            int i = -1; // 清晰度值最小
            // A null, empty or unrecognized type, such as lowercase "super", keeps -1 and so sorts
            // before all three named types.
            if(type != null && !type.isEmpty()) {
                // 值越小，优先级越高
                if (type.equals("SUPER")) {
                    i = 0;
                } else if (type.equals("HIGH")) {
                    i = 1;
                } else if (type.equals("LOW")) {
                    i = 2;
                }
            }
            return i;
        }
    }
}
