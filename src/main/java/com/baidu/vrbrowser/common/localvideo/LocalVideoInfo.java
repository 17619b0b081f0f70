/*
 * Holds one device video's metadata. Equality and hash use only the path, while ordering uses
 * lastModified, newest first. So two different files with the same timestamp compare as 0 yet are
 * unequal. getVideoSource maps a path to a source code by searching it for fixed folder names.
 */
package com.baidu.vrbrowser.common.localvideo;

/**
 * A video file found on the device (media store or a scanned folder). Two entries with the same
 * path are the same video; the newest file sorts first.
 */
public class LocalVideoInfo implements Comparable<LocalVideoInfo> {
    /**
     * Each row is one source, and its index plus one is the returned code. A path matching any
     * folder in a row gets that row's code. Rows are tried in order, so a path holding folders of
     * two rows gets the earlier row's code.
     */
    private static final String[][] SOURCE_FOLDERS = {
            {"/BaiduNetdisk"}, {"com.xunlei.downloadprovider"}, {"/Download"}, {"/Movies", "/电影"}};

    private int id;
    private String title;
    private String album;
    private String artist;
    private String displayName;
    private String mimeType;
    private String path;
    private long size;
    private long duration;
    private long lastModified;
    private String imagePath;

    public LocalVideoInfo(int id, String title, String album, String artist, String displayName,
                          String mimeType, String path, long size, long duration, long lastModified,
                          String imagePath) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.path = path;
        this.size = size;
        this.duration = duration;
        this.lastModified = lastModified;
        this.imagePath = imagePath;
    }

    /**
     * The folder a video comes from, for statistics: 1 net disk, 2 Xunlei, 3 downloads, 4 movies;
     * -1 for any other place.
     */
    public static int getVideoSource(String path) {
        if (path != null) {
            for (int i = 0; i < SOURCE_FOLDERS.length; i++) {
                for (String folder : SOURCE_FOLDERS[i]) {
                    // contains, not a prefix test: a match anywhere in the path counts, e.g.
                    // /sdcard/Download/a.mp4 gives 3.
                    if (path.contains(folder)) {
                        return i + 1;
                    }
                }
            }
        }
        return -1;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }

    @Override
    public int compareTo(LocalVideoInfo other) {
        // The arguments are swapped so larger timestamps sort first: comparing an entry at 200
        // with one at 100 gives a negative result, placing the 200 entry first.
        return Long.compare(other.lastModified, lastModified);
    }

    @Override
    public boolean equals(Object o) {
        // An entry with a null path equals no entry.
        return o instanceof LocalVideoInfo && path != null && path.equals(((LocalVideoInfo) o).path);
    }

    @Override
    public int hashCode() {
        // 0 for a null path; like equals, it depends on the path alone.
        return path != null ? path.hashCode() : 0;
    }
}
