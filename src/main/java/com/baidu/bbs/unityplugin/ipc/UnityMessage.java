/*
 * Builds the JSON strings sent to Unity, each holding a name, routeId, messageId, an optional
 * parameters array and paramCount. Message ids are ints handed out by getNextId in declaration
 * order, from 0 for UnityMsg_IconReceived to 22 for UnityMsg_ShowSelectPopup. Inserting or
 * reordering a constant therefore changes the numbers Unity receives. The three createMsg
 * overloads take a list, a JsonArray or one string; the string form wraps its value in a list and
 * reuses the list form, and every form gets its name from msgIdConvertToString.
 */
package com.baidu.bbs.unityplugin.ipc;

import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 引擎消息<br>
 * 消息创建工具:构建{@link JsonObject}格式信息。
 */
public final class UnityMessage {
    /**
     * Static initializers run in textual order, so this counter must be declared and set to 0
     * before the constants that read it.
     */
    private static int sNextId = 0;
    public static final String EMPTY_PARAMETER = "";

    public static final int UnityMsg_IconReceived = getNextId();
    public static final int UnityMsg_PageLoadStarted = getNextId();
    public static final int UnityMsg_PageLoadStoped = getNextId();
    public static final int UnityMsg_TitleReceived = getNextId();
    public static final int UnityMsg_LoadErrorReceived = getNextId();
    public static final int UnityMsg_TimeOnPageReceived = getNextId();
    public static final int UnityMsg_UrlChanged = getNextId();
    public static final int UnityMsg_VideoCompletion = getNextId();
    public static final int UnityMsg_VideoError = getNextId();
    public static final int UnityMsg_VideoPaused = getNextId();
    public static final int UnityMsg_VideoPrepared = getNextId();
    public static final int UnityMsg_VideoStarted = getNextId();
    public static final int UnityMsg_TriggerVoiceControl = getNextId();
    public static final int UnityMsg_EnterVrMode = getNextId();
    public static final int UnityMsg_ExitVrMode = getNextId();
    public static final int UnityMsg_HoverInWebElement = getNextId();
    public static final int UnityMsg_HoverOutWebElement = getNextId();
    public static final int UnityMsg_SniffedWebMediaInfo = getNextId();
    public static final int UnityMsg_SumitReportData = getNextId();
    public static final int UnityMsg_InactiveXBaseVr = getNextId();
    public static final int UnityMsg_ShowKeyboard = getNextId();
    public static final int UnityMsg_JavaScriptModelDialog = getNextId();
    public static final int UnityMsg_ShowSelectPopup = getNextId();

    private UnityMessage(){}

    /**
     * Each call returns the current value and then increments it; calling it again after class
     * setup advances the counter but leaves the constants already assigned unchanged.
     */
    static int getNextId() {
        return sNextId++;
    }

    /**
     * 消息封装
     *
     * @param routeId 路由归属ID
     * @param msgId 消息ID
     * @param parameters 参数列表
     * @return JSON字符串
     */
    public static String createMsg(int routeId, int msgId, @NonNull List<String> parameters) {
        // paramCount stays 0 and the "parameters" key is left out when the list is null or empty.
        int paramCount = 0;
        JsonObject msgJsonObject = new JsonObject();

        // For example, routeId 2, msgId 6 and ["a","b"] give
        // {"name":"UnityMsg_UrlChanged","routeId":2,"messageId":6,"parameters":["a","b"],"paramCount":2}.
        msgJsonObject.addProperty("name", msgIdConvertToString(msgId));
        msgJsonObject.addProperty("routeId", routeId);
        msgJsonObject.addProperty("messageId", msgId);

        if (parameters != null && !parameters.isEmpty()) {
            paramCount = parameters.size();
            JsonArray paramList = new JsonArray();
            for (String item : parameters) {
                paramList.add(item);
            }
            msgJsonObject.add("parameters", paramList);

        }
        msgJsonObject.addProperty("paramCount", paramCount);

        return msgJsonObject.toString();
    }

    /**
     * Unlike the list form, this one always writes a "parameters" key, even for an empty array,
     * and a null array throws a NullPointerException at size().
     */
    public static String createMsg(int routeId, int msgId, @NonNull JsonArray parameters) {
        int paramCount = parameters.size();
        JsonObject msgJsonObject = new JsonObject();
        msgJsonObject.addProperty("name", msgIdConvertToString(msgId));
        msgJsonObject.addProperty("routeId", routeId);
        msgJsonObject.addProperty("messageId", msgId);
        msgJsonObject.add("parameters", parameters);
        msgJsonObject.addProperty("paramCount", paramCount);

        return msgJsonObject.toString();
    }

    /**
     * A null string yields an empty list, so the message has no "parameters" key and a paramCount
     * of 0.
     */
    public static String createMsg(int routeId, int msgId, @NonNull String parameter) {
        List<String> paramList = new ArrayList<>();
        if (parameter != null) {
            paramList.add(parameter);
        }

        return createMsg(routeId, msgId, paramList);
    }

    /**
     * An if chain is used because the ids are set by a method call, so they are not constant
     * expressions and cannot serve as switch case labels.
     */
    private static String msgIdConvertToString(int msgId) {
        String msg = null;
        if (msgId == UnityMsg_IconReceived) {
            msg = "UnityMsg_IconReceived";
        } else if (msgId == UnityMsg_PageLoadStarted) {
            msg = "UnityMsg_PageLoadStarted";
        } else if (msgId == UnityMsg_PageLoadStoped) {
            msg = "UnityMsg_PageLoadStoped";
        } else if (msgId == UnityMsg_TitleReceived) {
            // The name sent for this id differs from the constant's own name.
            msg = "UnityMsg_ReceivedTitle";
        } else if (msgId == UnityMsg_LoadErrorReceived) {
            msg = "UnityMsg_LoadErrorReceived";
        } else if (msgId == UnityMsg_TimeOnPageReceived) {
            msg = "UnityMsg_TimeOnPageReceived";
        } else if (msgId == UnityMsg_UrlChanged) {
            msg = "UnityMsg_UrlChanged";
        } else if (msgId == UnityMsg_VideoCompletion) {
            msg = "UnityMsg_VideoCompletion";
        } else if (msgId == UnityMsg_VideoError) {
            msg = "UnityMsg_VideoError";
        } else if (msgId == UnityMsg_VideoPaused) {
            msg = "UnityMsg_VideoPaused";
        } else if (msgId == UnityMsg_VideoPrepared) {
            msg = "UnityMsg_VideoPrepared";
        } else if (msgId == UnityMsg_VideoStarted) {
            msg = "UnityMsg_VideoStarted";
        } else if (msgId == UnityMsg_TriggerVoiceControl) {
            msg = "UnityMsg_TriggerVoiceControl";
        } else if (msgId == UnityMsg_EnterVrMode) {
            msg = "UnityMsg_EnterVrMode";
        } else if (msgId == UnityMsg_ExitVrMode) {
            msg = "UnityMsg_ExitVrMode";
        } else if (msgId == UnityMsg_HoverInWebElement) {
            msg = "UnityMsg_HoverInWebElement";
        } else if (msgId == UnityMsg_HoverOutWebElement) {
            msg = "UnityMsg_HoverOutWebElement";
        } else if (msgId == UnityMsg_SniffedWebMediaInfo) {
            msg = "UnityMsg_SniffedWebMediaInfo";
        } else if (msgId == UnityMsg_SumitReportData) {
            msg = "UnityMsg_SumitReportData";
        } else if (msgId == UnityMsg_InactiveXBaseVr) {
            msg = "UnityMsg_InactiveXBaseVr";
        } else if (msgId == UnityMsg_ShowKeyboard) {
            msg = "UnityMsg_ShowKeyboard";
        } else if (msgId == UnityMsg_JavaScriptModelDialog) {
            msg = "UnityMsg_JavaScriptModelDialog";
        } else if (msgId == UnityMsg_ShowSelectPopup) {
            msg = "UnityMsg_ShowSelectPopup";
        } else {
            // For an id that matches no constant, the raw number is still sent as messageId next
            // to this name.
            msg = "Unknown message!";
        }
        return msg;
    }
}
