/*
 * Entity record for one video entry, registered with VideoInfoDao in DaoSession. It holds an id, a
 * status code, a JSON string, a downloaded size, a type code and a date.
 */
package com.baidu.vrbrowser.greendao;

import java.util.Date;

/**
 * 实体类
 * VideoInfo
 */
public class VideoInfo {
    /**
     * The id is a boxed Long, so it can be left null, unlike the primitive fields, which default
     * to zero.
     */
    private Long id;
    private short status;
    private String json;
    private long downloadedSize;
    private short ftType;
    private Date date;

    public VideoInfo() {
    }

    public VideoInfo(Long id) {
        this.id = id;
    }

    /**
     * The arguments follow field order: id, status, json, downloadedSize, ftType, date.
     */
    public VideoInfo(Long id, short status, String json, long downloadedSize, short ftType, Date date) {
        this.id = id;
        this.status = status;
        this.json = json;
        this.downloadedSize = downloadedSize;
        this.ftType = ftType;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public short getFtType() {
        return ftType;
    }

    public void setFtType(short ftType) {
        this.ftType = ftType;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

}
