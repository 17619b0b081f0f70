/*
 * Receives calls from page JavaScript through the methods marked @JavascriptInterface, and
 * forwards each one to a single delegate. JsInjectClient registers this object under
 * JSCALLBACKOBJECTNAME and acts as the delegate. Every callback logs its input first, then does
 * nothing further when no delegate is set. Media-sniff reports also record, per frame, whether
 * media was found. That record lives in a map guarded by this object's lock. Native code reads it
 * through getMediaFrameID to pick the frame it targets, and clears it when a new main document
 * becomes available.
 */
package com.baidu.bbs.unityplugin;

import com.baidu.bbs.bean.MediaType;
import com.baidu.bbs.xbase.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.xwalk.core.JavascriptInterface;

/**
 * 为注入的JS提供Java回调方法
 */
public class JavaScriptCallbackHandler {
    private static final String TAG = "JavaScriptCallbackHandler";
    public static final String JSCALLBACKOBJECTNAME = "VRBrowserAndroidObject";
    private InjectJSCallbackDelegate mDelegate;
    /**
     * Keyed by the frame ID in decimal text; the value is "1" when the frame reported media and
     * "0" when it reported "none".
     */
    private Map<String,String>mFrameContainMediaInfoMap = new HashMap<String,String>();

    public interface InjectJSCallbackDelegate {
        void onHoverEnterWebElement(String tagName);
        void onHoverExitWebElement(String tagName);
        void onClickEvent(float screenX, float screenY);
        void onSniffedWebPageMediaType(String mediaType);
        void onEnterWebModeByJS(String mediaType);
        void onExitWebModeByJS(String mediaType);
        void triggerHeiChaVoiceControl();
    }

    public void setDelegate(InjectJSCallbackDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * 是否需要JS主动通知视频全屏
     * @return true-JS通知 false-原生sniff识别
     */
    @JavascriptInterface
    public boolean shouldNotifyVideoFullscreenByJS() {
        return false;
    }

    /**
     * 元素被高亮，传入相关元素标签附属信息
     * @param tagName 元素标签附属信息
     */
    @JavascriptInterface
    public void enterTag(String tagName) {
        LogUtils.i(TAG, "enterTag: " + tagName);
        if (mDelegate != null) {
            mDelegate.onHoverEnterWebElement(tagName);
        }
    }

    /**
     * 元素取消高亮，传入相关元素标签附属信息
     * @param tagName 元素标签附属信息
     */
    @JavascriptInterface
    public void exitTag(String tagName) {
        LogUtils.i(TAG, "exitTag: " + tagName);
        if (mDelegate != null) {
            mDelegate.onHoverExitWebElement(tagName);
        }
    }

    /**
     * 触发Click事件，返回相关坐标转换至Activity坐标系第一象限信息
     * @param pointX  X坐标
     * @param pointY  Y坐标
     */
    @JavascriptInterface
    public void tiggerClickEvent(String pointX, String pointY) {
        // Arguments arrive as strings and are turned from page dip into screen pixels. For
        // example, "100" at density 2.0 becomes 200.0. Float.parseFloat throws
        // NumberFormatException on non-numeric text.
        float screenPointX = JsInjectClient.convertToScreenCoordinate(Float.parseFloat(pointX));
        float screenPointY = JsInjectClient.convertToScreenCoordinate(Float.parseFloat(pointY));
        LogUtils.i(TAG, "tiggerClickEvent: " + screenPointX + ", " + screenPointY);
        if (mDelegate != null) {
            mDelegate.onClickEvent(screenPointX, screenPointY);
        }
    }

    /**
     * 调用js侧输入MediaType的具体类型
     * @param mediaType 页面的MediaType
     * @param frameID 记录上报数据的frame ID
     */
    @JavascriptInterface
    public void onSniffedMediaType(String mediaType,long frameID){
        LogUtils.i(TAG,"MediaType: " + mediaType);
        if(mDelegate == null){
          return;
        }
        // Frame IDs of zero or below are not recorded, but a real media type from them is still
        // forwarded below.
        if(frameID > 0){
            if(mediaType.equals(MediaType.none)){
                recordFrameContainMediaInfo(frameID,0);//most likely don't contain media.
            } else {
                recordFrameContainMediaInfo(frameID,1);
            }
        }

        // "none" never reaches the delegate, so only an actual media type can trigger native
        // playback or the Unity message.
        if(!mediaType.equals(MediaType.none)){
            mDelegate.onSniffedWebPageMediaType(mediaType);
        }
    }


    /**
     * 当网页进入type模式的通知
     *
     * @param mediaType 媒体类型
     */
    @JavascriptInterface
    public void onEnterWebMode(String mediaType) {
        LogUtils.i(TAG, "onEnterWebMode mediaType is: " + mediaType);

        if (mDelegate != null) {
            mDelegate.onEnterWebModeByJS(mediaType);
        }
    }

    /**
     * 当网页退出type模式的通知
     *
     * @param mediaType 媒体类型
     */
    @JavascriptInterface
    public void onExitWebMode(String mediaType) {
        LogUtils.i(TAG, "onExitWebMode mediaType is: " + mediaType);

        if (mDelegate != null) {
            mDelegate.onExitWebModeByJS(mediaType);
        }
    }

    /**
     * 通知触发HeiCha语音控制
     */
    @JavascriptInterface
    public void triggerHeiChaVoiceControl() {
        LogUtils.i(TAG, "triggerHeiChaVoiceControl");

        if (mDelegate != null) {
            mDelegate.triggerHeiChaVoiceControl();
        }
    }

    /**
     * Returns 0 when the map is empty or no frame reported media. Any frame later passed to
     * clearFrameContainMediaInfo is forgotten.
     */
    public synchronized long getMediaFrameID() {
        if (!mFrameContainMediaInfoMap.isEmpty()) {
            // Returns the first entry with value 1 in HashMap iteration order. That order is
            // unspecified, so if several frames reported media, any one of them may be returned.
            for (Map.Entry<String, String> entry : mFrameContainMediaInfoMap.entrySet()) {
                // 获取key
                LogUtils.i(TAG, "[dbg] getMediaFrameID:frameid is " + entry.getKey());
                // 获取value
                int value = Integer.valueOf(entry.getValue());
                if(value == 1){
                    return Long.valueOf(entry.getKey());
                }
            }
            return 0;
        }
        LogUtils.i(TAG, "[dbg] getMediaFrameID:frameid is null");
        return 0;
    }

    /**
     * A later report for the same frame replaces the earlier one. For example, frame 3 first
     * reporting video and then "none" ends with value "0".
     */
    private synchronized void recordFrameContainMediaInfo(long frameid,int hasMedia) {
        LogUtils.i(TAG, "[setFrameIDMap frame id is: " + frameid + ", has media is: " + hasMedia);
        mFrameContainMediaInfoMap.put(String.valueOf(frameid), String.valueOf(hasMedia));
    }

    public synchronized void clearFrameContainMediaInfo(){
        mFrameContainMediaInfoMap.clear();
    }

}
