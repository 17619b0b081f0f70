/*
 * Collects constants for resource type codes, the local HLS server address, server base URLs and
 * on-device storage paths. As interface fields, they are all implicitly public static final. The
 * non-constant ones are computed once, when the interface is first initialised. Those initialisers
 * call SupplyIdController and BaseApplication.getContext(), so the application context must exist
 * before any of them is read. The download URLs keep whichever channel domain was chosen at that
 * moment.
 */
package com.baidu.vrbrowser.utils.constant;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.vrbrowser.utils.SupplyIdController;

import java.io.File;

public interface UtilsConst {
    //api base address
    String apiDomain = "https://api.example/";


    //ResourcesType
    int VIDEO  = 0;
    int APP = 1;
    int OPRES = 2;
    int BOOKMARK=3;

    String bookmarkDefaultIconFile = "bookmarkdefaulticon";
    String bookmarkStoragePath = "/storage/emulated/0/Android/data/com.baidu.vrbrowser";
    //localhttp
    String hlsLocalPath = "http://127.0.0.1";
    int    hlsLocalPort = 8081;

    String date_format = "yyyy-MM-dd HH:mm:ss";

    // apk packageName
    String QQCLIENT = "com.tencent.mobileqq";

    //api base address for video preview
    String apiDomainForVideoPreview =  "http://preview-api.example:8839/";

    //api base address for video test
    String apiDomainForVideoTest =  "http://203.0.113.155/";

    //operation base address
    String operationDomain = "https://operations.example/";

    //operation base address for preview
    String operationDomainForPreview = "https://operations.example/";

    //operation base address for test
    String operationDomainForTest = "http://test-operations.example:8694/";

    /**
     * Every base URL above ends in "/", so the relative path is appended without an extra
     * separator.
     */
    String videoPanoramicDownloadUrl = SupplyIdController.getApiDomain() + "api/v1/movie?clientPageType=TAB_VR";

    String videoVideoDownloadUrl = SupplyIdController.getApiDomain() + "api/v1/movie?clientPageType=TAB_3D";

    //本地存储文件夹
    File videoSaveDir = new File(BaseApplication.getContext().getFilesDir(), "video");
    File apkSaveDir = new File(BaseApplication.getContext().getFilesDir(), "app");
    File thumbnailSaveDir = new File(BaseApplication.getContext().getFilesDir(), "thumbnail");
    File commonDir = new File(BaseApplication.getContext().getFilesDir(), "common");
    File opResSaveDir = new File(BaseApplication.getContext().getFilesDir(), "opRes");
    File bookmarkDirTem = new File(BaseApplication.getContext().getFilesDir(), "bookmarkDir");//原有的书签文件夹

    //本地存储文件夹
    File bookmarkDir =  new File(bookmarkStoragePath, "bookmarkDir");

    String xbaseConfigFile = "xbaseConfig.data";
    String xbaseJSFile = "xbaseJS.data";

    /**
     * Example: with commonDir at /x/files/common this yields /x/files/common/xbaseJS.data.
     */
    String jsCloudFile =  commonDir.getAbsolutePath() + "/" + xbaseJSFile;
    String xbaseConfigFilePath = commonDir.getAbsolutePath() + "/" + xbaseConfigFile;

    String bookmarkDefaultIconFilePath = bookmarkDir.getAbsolutePath() + "/" + bookmarkDefaultIconFile;
    //xbase相关
    String cloudXBaseConfigKey = "XBaseCloudConfig";
    String cloudXBaseJSKey = "jscloud";
}
