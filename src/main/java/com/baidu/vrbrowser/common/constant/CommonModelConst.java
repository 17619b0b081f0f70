/*
 * Shared constants: the database name, asset paths and JSON file names, JSON field names, request
 * result codes, status codes for resource packages, app downloads and video downloads, parse error
 * messages, and default time bounds. Inside each download-status group the codes are not declared
 * in numeric order; for example, app download complete is 2, installed 3 and pause 4. Status
 * values should therefore be compared by constant name, never by position.
 */
package com.baidu.vrbrowser.common.constant;

public interface CommonModelConst {
    String DB_NAME = "DataInfo";

    String bookmark_default_icon = "file:///android_asset/bookmark_default_icon.jpg";
    String homeTopicList = "homeTopicList.json";
    String homeHotSites = "homeHotSites.json";

    String type = "type";
    String data = "data";
    String code = "code";
    String version = "version";
    String errorCode = "errorCode";
    /**请求成功**/
    long sucessResult = 0;
    /**请求失败**/
    long errorResult = 1;
    /**请求的数据已经存在**/
    long errorIsAlreadyExist = 2;

    /**
     * Numbered Default 0, High 1, Low 2 and Super 3, so declaration order differs from numeric
     * order.
     */
    short ftDefault = 0;
    short ftSuper = 3;
    short ftHigh = 1;
    short ftLow = 2;

    //资源包操作信息有效性
    /** 默认，非资源包*/
    short OPERATIONSTATUS_DEFAULT  = 0;
    /** 无效的资源包*/
    short OPERATIONSTATUS_INVALID =  1;
    /** 有效的资源包*/
    short OPERATIONSTATUS_VALID = 2;

    //资源包下载信息
    /** 默认*/
    short OPERATIONRESSTATUS_DEFAULT  = 0;
    /** 下载中*/
    short OPERATIONRESSTATUS_DOWNLOADING =  1;
    /** 暂停中*/
    short OPERATIONRESSTATUS_PAUSE =  3;
    /** 等待中*/
    short OPERATIONRESSTATUS_WAITING =  4;
    /** 下载完成*/
    short OPERATIONRESSTATUS_DOWNLOADCOMPLETE = 2;
    /** 下载错误*/
    short OPERATIONRESSTATUS_ERROR = 5;
    /** 不需要*/
    short OPERATIONRESSTATUS_NONEED = 6;

    //Application的下载
    /** 默认*/
    short APPSTATUS_DEFAULT  = 0;
    /** 下载中*/
    short APPSTATUS_DOWNLOADING =  1;
    /** 暂停中*/
    short APPSTATUS_PAUSE =  4;
    /** 等待中*/
    short APPSTATUS_WAITING =  5;
    /** 下载完成*/
    short APPSTATUS_DOWNLOADCOMPLETE = 2;
    /** 已经安装*/
    short APPSTATUS_INSTALLED = 3;
    /** 下载错误*/
    short APPSTATUS_ERROR = 6;

    //video的下载
    /** 默认*/
    short VIDEOSTATUS_DEFAULT  = 0;
    /** 下载中*/
    short VIDEOSTATUS_DOWNLOADING =  1;
    /** 暂停中*/
    short VIDEOSTATUS_PAUSE =  3;
    /** 等待中*/
    short VIDEOSTATUS_WAITING =  4;
    /** 下载完成*/
    short VIDEOSTATUS_DOWNLOADCOMPLETE = 2;
    /** 下载错误*/
    short VIDEOSTATUS_ERROR = 5;
    /**
     * Three parse error messages, told apart only by the numeric suffix on their names.
     */
    String operationInfoCloudParseError1 = "KVConfig contains multiple KeyValue";
    String operationInfoCloudParseError2 = "OperationInfo Json Parse Failed";
    String operationInfoCloudParseError3 = "OperationInfo Json convert to bean Failed";
    /**
     * Default start and end bounds in year-month-day hour:minute:second text form, with the end
     * set far in the future.
     */
    String operationInfoStarttime = "1970-01-01 00:00:00";
    String operationInfoEndtime = "2970-01-01 00:00:00";

}
