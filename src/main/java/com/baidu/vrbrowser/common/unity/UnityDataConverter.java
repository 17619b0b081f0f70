/*
 * Turns video beans and movie lists into JSON strings with Gson. Detail conversion picks a scene:
 * web videos become a site scene through fillSiteScene, and other videos become a video scene
 * through fillVideoScene, which also decides for each format whether to play a finished local
 * download. Search conversion first filters a movie list down to the accepted types, then wraps
 * the result with the request id. The tag helpers build tag count and tag data envelopes, and a
 * fixed sample result uses the same request_id/data envelope as the search conversion.
 */
package com.baidu.vrbrowser.common.unity;

import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.MovieListResponse;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.constant.CommonModelConst;
import com.baidu.vrbrowser.common.tsdownloadmanager.DownloadManager;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.ToolsHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UnityDataConverter {

    private static final String TAG = "UnityDataConverter";

    /**
     * Builds a flat three-key object with no validation, so any count, including zero or a
     * negative value, is written as given.
     */
    public static String buildTagCount(String tagName, String subTagName, int count) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("tagName", tagName);
        jsonObject.addProperty("subTagName", subTagName);
        jsonObject.addProperty("count", count);
        return jsonObject.toString();
    }

    /**
     * The "error" and "data" keys appear only when their argument is non-null, so a consumer can
     * tell an error from empty data by which keys are present. An empty list still yields
     * "data":[]. The raw List is serialized as List<VideoDetailBean>, so its elements are expected
     * to be such beans.
     */
    public static String buildTagData(String tagName,
                                      String subTagName,
                                      String error,
                                      List response) {
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("tagName", tagName);
        jsonObject.addProperty("subTagName", subTagName);

        if (error != null) {
            jsonObject.addProperty("error", error);
        }

        if (response != null) {
            Type listType = new TypeToken<List<VideoDetailBean>>() {}.getType();
            JsonElement element = gson.toJsonTree(response, listType);
            jsonObject.add("data", element);
        }

        return jsonObject.toString();
    }

    /**
     * Returns null for a null bean. Non-web videos get sortId 0, fromVideoPreview 0 and an empty
     * "brandSourcce" before the video-scene fields. The object is new and has no pageFrom, so
     * fillVideoScene always computes pageFrom here: 5, or 6 for the normal category.
     */
    public static String convertMovieDetail(VideoDetailBean response) {
        String data = null;
        if (response != null) {
            JsonObject jsonObject = new JsonObject();
            if (ToolsHelper.isWebVideo(response.getType())) {
                fillSiteScene(response, jsonObject);
            } else {
                jsonObject.addProperty("sortId", 0);
                jsonObject.addProperty("fromVideoPreview", 0);
                jsonObject.addProperty("brandSourcce", "");
                fillVideoScene(response, jsonObject);
            }
            data = jsonObject.toString();
        }
        return data;
    }
    /**
     * Returns null when the response or its movie list is null, and also when the list is empty,
     * because the result list is only created for a non-empty input. Otherwise it returns a new
     * list, possibly empty, of the non-null movies whose type is one of the six layouts listed or
     * a web video. For example, [NORMAL_2D, null, an unlisted type] gives a one-element list.
     */
    private static List<VideoDetailBean> filterMovies(MovieListResponse response) {
        if (response == null || response.getMovie() == null) {
            return null;
        }
        List<VideoDetailBean> needMoiveList = null;
        List<VideoDetailBean> allMoiveList = response.getMovie();
        if (allMoiveList != null && !allMoiveList.isEmpty()) {
            needMoiveList = new ArrayList<>();
            for (VideoDetailBean moive : allMoiveList) {
                if (moive != null) {
                    String strType = moive.getType();
                    if (strType.equals("NORMAL_2D")
                            || strType.equals("NORMAL_3D_LR")
                            || strType.equals("NORMAL_3D_TB")
                            || strType.equals("FULL_2D")
                            || strType.equals("FULL_3D_TB")
                            || strType.equals("FULL_3D_LR")
                            || ToolsHelper.isWebVideo(strType)) {
                        needMoiveList.add(moive);
                    }
                }
            }
        }
        return needMoiveList;
    }

    /**
     * A null response returns null and is logged. Otherwise request_id is always present, while
     * "data" is added only when filtering leaves at least one movie. A serialization failure is
     * logged, and the object is still returned without "data". For example, requestId 7 with no
     * matching movies yields {"request_id":7}.
     */
    public static String convertSearchResult(int requestId, MovieListResponse response) {
        String data = null;
        if (response != null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("request_id", requestId);
            List<VideoDetailBean> needMoiveList = filterMovies(response);
            if (needMoiveList != null && !needMoiveList.isEmpty()) {
                try {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<VideoDetailBean>>() {}.getType();
                    JsonElement element = gson.toJsonTree(needMoiveList, listType);
                    jsonObject.add("data", element);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug(TAG, "requestKeyword: exception");
                }
            }
            data = jsonObject.toString();
        } else {
            Logger.debug(TAG, "requestKeyword: invalid parameters");
        }

        return data;
    }
    /**
     * Builds a one-item result in the same request_id/data envelope as convertSearchResult. Every
     * movie field, format and thumbnail in it is hard-coded, and only request_id comes from the
     * caller.
     */
    public static String sendFakeSearchResult(int request_id){

        JsonObject jsonObjectRoot = new JsonObject();
        jsonObjectRoot.addProperty("request_id", request_id);
        JsonArray jsonArray = new JsonArray();
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("scene", "VideoScene");
        jsonObject.addProperty("id",18706);
        jsonObject.addProperty("name","变形金刚2");
        jsonObject.addProperty("desc","霸天虎再战擎天柱");
        jsonObject.addProperty("fullDesc","这部VR电影是「变形金刚」系列的第二部，邪恶的霸天虎又来到地球上和汽车人争夺能源了！");
        jsonObject.addProperty("type","NORMAL_3D_LR");
        jsonObject.addProperty("category","大片");
        JsonArray jsonArrayTag = new JsonArray();
        jsonArrayTag.add("电影");
        jsonObject.add("tag", jsonArrayTag);


        String iconUrl = "http://media.example/movie/07d6b916eab2df6fcc10906d6a492a1b/";
        JsonArray jsonArraySmallThumbnails = new JsonArray();
        jsonArraySmallThumbnails.add(iconUrl + "s1.jpg");
        jsonObject.add("smallThumbnails", jsonArraySmallThumbnails);

        JsonArray jsonArrayBigThumbnails = new JsonArray();
        jsonArrayBigThumbnails.add(iconUrl + "b1.jpg");
        jsonObject.add("bigThumbnails", jsonArrayBigThumbnails);
        jsonObject.addProperty("remarks",0);
        jsonObject.addProperty("score","9.5");
        jsonObject.addProperty("playCount",1398);
        jsonObject.addProperty("duration",9263);
        jsonObject.addProperty("year",0);
        jsonObject.addProperty("area","");
        jsonObject.addProperty("actor","");
        jsonObject.addProperty("url","http://video.example/video/56f67816f1e4fc3e401d96d3");

        JsonArray jsonArrayFt = new JsonArray();
        JsonObject jsonObjectFt1 = new JsonObject();
        jsonObjectFt1.addProperty("id",5491);
        jsonObjectFt1.addProperty("movieId",18706);
        jsonObjectFt1.addProperty("type","HIGH");
        jsonObjectFt1.addProperty("playUrl",iconUrl + "high.m3u8");
        jsonObjectFt1.addProperty("fullUrl","");
        jsonObjectFt1.addProperty("fileSize","2627600800");
        jsonObjectFt1.addProperty("fileHash","");
        jsonObjectFt1.addProperty("width",0);
        jsonObjectFt1.addProperty("height",0);
        jsonObjectFt1.addProperty("rate",0);
        jsonArrayFt.add(jsonObjectFt1);

        JsonObject jsonObjectFt2 = new JsonObject();
        jsonObjectFt2.addProperty("id",5492);
        jsonObjectFt2.addProperty("movieId",18706);
        jsonObjectFt2.addProperty("type","LOW");
        jsonObjectFt2.addProperty("playUrl",iconUrl + "low.m3u8");
        jsonObjectFt2.addProperty("fullUrl","");
        jsonObjectFt2.addProperty("fileSize","1356718920");
        jsonObjectFt2.addProperty("fileHash","");
        jsonObjectFt2.addProperty("width",0);
        jsonObjectFt2.addProperty("height",0);
        jsonObjectFt2.addProperty("rate",0);
        jsonArrayFt.add(jsonObjectFt2);
        jsonObject.addProperty("ft",jsonArrayFt.toString());



        jsonObject.add("bigThumbnails", jsonArrayBigThumbnails);
        jsonObject.addProperty("ft","");
        jsonObject.addProperty("pageType","网友vrfan01上传");
        jsonObject.addProperty("brandType","");
        jsonObject.addProperty("videoCount","");
        jsonArray.add(jsonObject);
        jsonObjectRoot.add("data", jsonArray);

        Logger.debug(TAG, "sendFakeSearchResult: " + jsonObjectRoot.toString());
        String res = jsonObjectRoot.toString();
        return res;
    }
    /**
     * Writes the video-scene fields into the caller's object, and does nothing when either
     * argument is null. pageFrom is computed only when it is absent, so a caller can preset it,
     * for example to 10 to list only local formats. The format list is walked from last to first,
     * so "Fts" holds the bean's formats in reverse order.
     */
    public static void fillVideoScene(VideoDetailBean detailBean, JsonObject jsonObject) {
        if (detailBean == null || jsonObject == null) {
            return;
        }
        jsonObject.addProperty("scene", "VideoScene");
        jsonObject.addProperty("id", detailBean.getId());
        jsonObject.addProperty("name", detailBean.getName());
        jsonObject.addProperty("type", detailBean.getType());
        if (!jsonObject.has("pageFrom")) {
            // The default is 5, and videos in the kNormal category get 6.
            int pageFrom = 5;
            if (ToolsHelper.getVideoCategory(detailBean.getType()) == ToolsHelper.VideoCategory.kNormal) {
                pageFrom = 6;
            }
            jsonObject.addProperty("pageFrom", pageFrom);
        }
        // A null category becomes an empty string, so the key always carries a string.
        String strCategory = detailBean.getCategory();
        if (strCategory == null) {
            strCategory = "";
        }
        jsonObject.addProperty("category", strCategory);

        JsonArray jsonArrayBigThumbnails = new JsonArray();
        for (int i = 0; i < detailBean.getBigThumbnails().size(); i++) {
            jsonArrayBigThumbnails.add(detailBean.getBigThumbnails().get(i));
        }
        jsonObject.add("bigThumbnails", jsonArrayBigThumbnails);

        JsonArray jsonArraySmallThumbnails = new JsonArray();
        for (int i = 0; i < detailBean.getSmallThumbnails().size(); i++) {
            jsonArraySmallThumbnails.add(detailBean.getSmallThumbnails().get(i));
        }
        jsonObject.add("smallThumbnails", jsonArraySmallThumbnails);

        jsonObject.addProperty("videoFrom", detailBean.getVideoFrom());

        JsonArray jsonArray = new JsonArray();
        if (detailBean.getFt() != null) {
            for (int i = detailBean.getFt().size() - 1; i >= 0; i--) {
                VideoDetailBean.VideoFormat ftBean = detailBean.getFt().get(i);
                if (ftBean != null) {
                    JsonObject jsonFt = new JsonObject();
                    jsonFt.addProperty("id", ftBean.getId());
                    jsonFt.addProperty("movieId", ftBean.getMovieId());
                    jsonFt.addProperty("type", ftBean.getType());

                    String playUrl;
                    boolean bIsLocalFile = false;
                    // The local copy is used only when all three checks hold: the format type is
                    // not the default, this movie's download status is complete, and the
                    // downloaded format type equals this format's type. Otherwise the remote
                    // playUrl is used.
                    short typeValue = ftBean.getTypeValue();
                    // play from the local copy when this format has been fully downloaded
                    if (typeValue != CommonModelConst.ftDefault
                            && CommonModelConst.VIDEOSTATUS_DOWNLOADCOMPLETE == DownloadManager.getInstance().getDownloadStatus(detailBean.getId())
                            && typeValue == DownloadManager.getInstance().getVideoFormatType(detailBean.getId())) {
                        String downloadUrl = ftBean.getPlayUrl();
                        downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                        boolean bIsStoragePhone = detailBean.getIsStoragePhone();
                        StorageHelper.setHLSPath(bIsStoragePhone);
                        StringBuilder fullSavePath = new StringBuilder();
                        StringBuilder videoUrl = new StringBuilder();
                        StringBuilder saveDir = new StringBuilder();
                        CommonModelEntry.getInstance().getTsDownloadManager().resolveSavePath(detailBean, saveDir, fullSavePath, videoUrl, false);
                        if (FileHelper.isFileExists(fullSavePath.toString())) {
                            playUrl = String.format("file://%s", fullSavePath.toString());
                        } else {
                            playUrl = fullSavePath.toString();
                        }
                        bIsLocalFile = true;
                    } else {
                        playUrl = ftBean.getPlayUrl();
                    }
                    jsonFt.addProperty("isLocalFile", bIsLocalFile);
                    jsonFt.addProperty("playUrl", playUrl);
                    jsonFt.addProperty("fullUrl", ftBean.getFullUrl());
                    jsonFt.addProperty("fileSize", ftBean.getFileSize());
                    jsonFt.addProperty("fileHash", ftBean.getFileHash());
                    jsonFt.addProperty("width", ftBean.getWidth());
                    jsonFt.addProperty("height", ftBean.getHeight());
                    // pageFrom 10 only lists formats that are available locally
                    try {
                        // pageFrom is always present by this point, but getAsInt throws if a
                        // caller preset a non-numeric value. The catch then drops only this format
                        // instead of aborting the whole list.
                        if (10 != jsonObject.get("pageFrom").getAsInt()
                                || bIsLocalFile) {
                            jsonArray.add(jsonFt);
                        }
                    } catch (Exception e) {
                                e.printStackTrace();
                    }
                }
            }
        }
        // When there is no default play format, ftType is omitted.
        VideoDetailBean.VideoFormat defaultPlayBean = detailBean.getDefaultPlayFt();
        if (defaultPlayBean != null) {
            jsonObject.addProperty("ftType", defaultPlayBean.getType());
        }
        // "Fts" is added even when it is empty, for example when there are no formats, or when
        // pageFrom is 10 and nothing has been downloaded.
        jsonObject.add("Fts", jsonArray);
    }

    /**
     * Always sets scene to SiteScene, but fills siteurl, sitetitle, videoName, videoId and
     * duration only when the caller has not already set them, so preset values win. sitetitle and
     * videoName both default to the bean's name.
     */
    public static void fillSiteScene(VideoDetailBean detailBean, JsonObject jsonObject) {
        if (detailBean == null || jsonObject == null) {
            return;
        }
        jsonObject.addProperty("scene", "SiteScene");
        if (!jsonObject.has("siteurl")) {
            jsonObject.addProperty("siteurl", detailBean.getUrl());
        }
        if (!jsonObject.has("sitetitle")) {
            jsonObject.addProperty("sitetitle", detailBean.getName());
        }
        if (!jsonObject.has("videoName")) {
            jsonObject.addProperty("videoName", detailBean.getName());
        }
        if (!jsonObject.has("videoId")) {
            jsonObject.addProperty("videoId", detailBean.getId());
        }
        if (!jsonObject.has("duration")) {
            jsonObject.addProperty("duration", detailBean.getDuration());
        }
    }
}
