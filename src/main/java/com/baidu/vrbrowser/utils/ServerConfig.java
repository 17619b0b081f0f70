package com.baidu.vrbrowser.utils;

import android.content.Context;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.utils.ApplicationUtils;

/**
 * Server hosts and debug switches chosen by the supply id, as SupplyIdController does. The
 * manifest meta-data "server_base_url", when set, points every API, config and report host at
 * that one base URL.
 */
public class ServerConfig {
    private static final String META_SERVER_BASE_URL = "server_base_url";

    /**
     * Read once from the manifest: "" when not set, null until a context exists.
     */
    private static String sServerBaseUrl;

    public static String getApiBaseUrl() {
        return SupplyIdController.getApiDomain();
    }

    public static String getGlassBaseUrl() {
        return SupplyIdController.getOperationsDomain();
    }

    public static String getWebBaseUrl() {
        return SupplyIdController.getApiDomain();
    }

    public static boolean isRemoteDebugEnabled() {
        return SupplyIdController.isOfflineChannel();
    }

    public static boolean isOfflineChannel() {
        return SupplyIdController.isOfflineChannel();
    }

    /**
     * Release channels, whose ids start at 10000.
     */
    public static boolean isReleaseChannel() {
        return !SupplyIdController.isOfflineChannel();
    }

    public static boolean isDevChannel() {
        return SupplyIdController.isDevChannel();
    }

    /**
     * Keeps the path and query of url and replaces its scheme and host with the configured base
     * URL: "https://report.example/report?guid=" becomes base + "report?guid=". Without the
     * setting url is returned as it is.
     */
    public static String pointAtServer(String url) {
        String base = getServerBaseUrl();
        if (base == null || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        int pathStart = url.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
        return pathStart < 0 ? base : base + url.substring(pathStart + 1);
    }

    private static String getServerBaseUrl() {
        if (sServerBaseUrl == null) {
            Context context = BaseApplication.getContext();
            if (context == null) {
                return null;
            }
            String value = ApplicationUtils.getMetaDataString(context, META_SERVER_BASE_URL);
            if (value == null || value.isEmpty()) {
                sServerBaseUrl = "";
            } else {
                sServerBaseUrl = value.endsWith("/") ? value : value + "/";
            }
        }
        return sServerBaseUrl.isEmpty() ? null : sServerBaseUrl;
    }
}
