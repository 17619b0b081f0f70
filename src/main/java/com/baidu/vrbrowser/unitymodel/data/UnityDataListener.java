package com.baidu.vrbrowser.unitymodel.data;

/**
 * Answers to UnityDataSource requests, called on the main thread by AppEventReceiver. A response
 * whose json is null is never delivered.
 */
public interface UnityDataListener {
    void onVideoPlayDetailRequestComplete(String json);

    void onKeywordRequestComplete(String keyword, String json);

    /**
     * tagName and subTagName are the tag names carried by the response. total is the size the
     * response reports.
     */
    void onNewVideoListRequestComplete(String tagName, String subTagName, int total, String json);

    void onMoreVideoListRequestComplete(String tagName, String subTagName, int total, String json);

    void onVideoListSizeRequestComplete(String json);

    void onHotWordRequestComplete(String json);

    void onWebListRequestComplete(String json);

    void onUserConfigRequestComplete(String json);

    void onUpdateInfoRequestComplete(String json);

    void onDownloadUpdateFileRequestComplete(String json);

    void onDownloadProgressChanged(String json);

    void onServiceDisconnected();

    //获取所有收藏节点
    void onGetAllBookmark(String json);

    //获取分页数据收藏节点
    void onGetBookmark(String json);

    //是否有当前的网址
    void onIsExistBookmark(String json);

    //删除收藏
    void onDeleteBookmark(String json);

    //添加收藏
    void onAddBookmark(String json);

    //修改收藏
    void onUpdataBookmark(String json);

    //获取收藏的数量
    void onGetBookmarkCount(String json);
}
