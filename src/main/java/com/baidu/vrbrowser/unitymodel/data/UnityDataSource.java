/*
 * Declares the operations the Unity side uses to reach app data. Most are asynchronous requests
 * whose JSON results arrive later through the UnityDataListener given to setListener. A few are
 * synchronous, such as preference reads and the service connection status. As a BaseModel it
 * carries init and unInit, which bracket its use.
 */
package com.baidu.vrbrowser.unitymodel.data;

import com.baidu.sw.library.app.BaseModel;
import com.baidu.vrbrowser.module.glass.settings.GlassSettingParams;
import com.baidu.vrbrowser.unity.listener.UnityEventListener;

public interface UnityDataSource extends BaseModel {
    void setListener(UnityDataListener listener);

    void setEventListener(UnityEventListener listener);

    //拉起眼镜设置界面
    void launchGlassSetting(GlassSettingParams params);

    void requestVideoPlayDetail(int id);

    void requestKeyword(int requestId, String keyWord);

    void requestKeyWordForTest(int requestId, String keyword);

    void requestHotWord();

    void getWebList();

    void getUserConfigure();

    void loadNewVideoTagList(String tagName, String subTagName); //获取新的视频数据

    void loadMoreVideoTagList(String tagName, String subTagName, int start);

    void getVideoTagListSize(String tagName, String subTagName);

    /**
     * Returns the stored value for cmd; the implementation shown wraps it as a JSON object with
     * cmd and val keys.
     */
    String getPreferenceSettingData(int cmd);

    void setPreferenceSettingData(int cmd, String val);

    void commonDataReport(int cmdID, String json);

    void requestCheckUpdate();

    void requestInstallApp();

    void requestDownloadUpdateFile();

    int getServiceConnectStatus();

    //直接获取所有收藏节点
    void requestAllBookmark();

    //分页形式获取收藏节点
    void requestBookmark(int start, int end);

    //查询是否存在当前页面
    void isExistBookmark(String uri);

    //删除收藏
    void deleteBookmark(int bookmarId);

    //添加收藏
    void addBookmark(String bookmarkNodeJson);

    //修改收藏
    void updataBookmark(String bookmarkNodeJson);

    //获取收藏的数量
    void getBookmarkCount();
}
