/*
 * Fetches the SDK configuration, answering from a cached copy when allowed and refreshing it from
 * the server after obtaining an access token. Client id, secret, type and cid are static and must
 * be set before construction, because the constructor passes the id and secret to AuthSession at
 * that moment. getSDKConfig can answer from the cache, then starts AuthSession.asyncStart; the
 * token callback builds the config URL, sends it through the HttpUtil singleton, and stores a 200
 * body through AuthConfigPersistence. Once the cache has answered, every later listener call in
 * that request is suppressed, though the network refresh still runs.
 */
package com.baidu.bbs.xbase.authentication;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.baidu.bbs.xbase.authentication.beans.AuthConfigBean;
import com.baidu.bbs.xbase.authentication.beans.TokenBean;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenAPISession {

    private static String mClientId;
    private static String mClientSecret;

    private static String mClientType;
    private static String mCid;
    private static String mSessionId;
    private AuthSession mSession;

    /**
     * Static and shared by all instances; each constructor call overwrites it, and the token
     * callback reads it to resolve the application id.
     */
    public static Application mAppContext;

    private AuthConfigPersistence mConfigPersistence;
    private AuthConfigBean mConfigBean;

    /**
     * Expects the static credentials to be set already. With a null context only an error is
     * logged, and the session, persistence and bean stay unset.
     */
    public OpenAPISession(Application context) {
        if (context != null && context instanceof Application) {
            mAppContext = context;
            mSession = new AuthSession(mAppContext, mClientId, mClientSecret);
            mConfigPersistence = new AuthConfigPersistence(mAppContext);
            mConfigBean = new AuthConfigBean();
        } else {
            Log.e("AuthSDK", "param must pass application");
        }
    }

    public static void setClientId(String clientId) {
        OpenAPISession.mClientId = clientId;
    }

    public static void setClientSecret(String clientSecret) {
        OpenAPISession.mClientSecret = clientSecret;
    }

    public static void setClientType(String clientType) {
        OpenAPISession.mClientType = clientType;
    }

    public static void setCid(String cid) {
        OpenAPISession.mCid = cid;
    }

    public static String getClientId() {
        return mClientId;
    }

    public static String getClientType() {
        return mClientType;
    }

    public static String getCid() {
        return mCid;
    }

    public static String getSessionId() {
        return mSessionId;
    }

    /**
     * Builds the server base plus the config path ending in "?", so query parameters can be
     * appended directly.
     */
    private String getConfigServerUrl() {
        return String.format("%s/rest/2.0/baiduvr/config?", mSession.getServerUrl());
    }

    /**
     * The cache is used only when byCache is true, the stored config is non-empty and the token is
     * still valid. result[0] stays true unless the cached JSON parses, so a JSONException in the
     * cache still lets the network answer reach the listener.
     */
    public void getSDKConfig(boolean byCache, final OnConfigListener listener) {
        String content = mConfigPersistence.getConfig();
        final boolean[] result = {true};
        if (!content.isEmpty() && byCache && mSession.checkTokenValid()) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                mConfigBean.parse(jsonObject);
                if (listener != null) {
                    listener.onSuccess(mConfigBean);
                }
                result[0] = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A new id is generated on every call; it is stored statically for getSessionId and sent
        // as the sessionid parameter.
        mSessionId = UUID.randomUUID().toString();
        final boolean finalNeedCallback = result[0];
        mSession.asyncStart(byCache, new AuthSession.OnTokenBeanListener() {

            @Override
            public void onSuccess(TokenBean tokenBean) {
                // Debug builds send the configured cid; otherwise the id comes from
                // AuthSDK.getApplicationId.
                String sAppId = "";
                if (AuthSDK.isDebug) {
                    sAppId = OpenAPISession.mCid;
                } else {
                    sAppId = AuthSDK.getApplicationId(OpenAPISession.mAppContext);
                }
                // Parameters are appended as given; for example, on API level 28 the query ends
                // with platform=android&osversion=28.
                String url = String.format("%saccess_token=%s&client_type=%s&cid=%s&" +
                                "sessionid=%s&platform=%s&osversion=%d",
                        getConfigServerUrl(), tokenBean.getAccessToken(), mClientType, sAppId, mSessionId, "android", Build.VERSION.SDK_INT);
                HttpUtil.HttpRequest request = HttpUtil.getInstance().new HttpRequest();
                request.setUrl(url);
                request.setMethod("GET");
                HttpUtil.getInstance().sendRequest(request, new HttpUtil.OnHttpResp() {
                    @Override
                    public void onHttpException(int errno, String msg) {
                        if (listener != null && finalNeedCallback) {
                            listener.onError(errno, msg);
                        }
                    }

                    @Override
                    public void onHttpDataAvailiable(HttpUtil.HttpResponse resp) {
                        if (listener != null) {
                            if (resp.getStatusCode() == 200) {
                                try {
                                    if (finalNeedCallback) {
                                        JSONObject jsonObject = new JSONObject(resp.getBody());
                                        mConfigBean.parse(jsonObject);
                                        listener.onSuccess(mConfigBean);
                                    }
                                    mConfigPersistence.setConfig(resp.getBody());
                                } catch (JSONException e) {
                                    if (finalNeedCallback) {
                                        // setConfig comes after the parse in the same try, so a
                                        // body that fails to parse is not saved when parsing was
                                        // attempted.
                                        listener.onError(-20, "解析JSON失败");
                                    }
                                    e.printStackTrace();
                                }
                            } else {
                                if (finalNeedCallback) {
                                    listener.onError(resp.getStatusCode(), HttpUtil.ERROR_MSG_RESP_FAIL);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int errno, String msg) {
                // An AuthSession error of -21 clears the stored config, so the next byCache call
                // finds it empty and goes to the network.
                if (errno == -21) {
                    mConfigPersistence.setConfig("");
                }
                if (listener != null && finalNeedCallback) {
                    listener.onError(errno, msg);
                }
            }
        });
    }

    /**
     * Quits the process-wide HttpUtil thread, which stops requests for every user of that
     * singleton; the result mirrors HandlerThread.quit.
     */
    public boolean stop() {
        if (HttpUtil.getInstance().quit()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Receives the config on success; the error path calls onError(int, String) inherited from
     * AuthSession.OnDataListener.
     */
    public interface OnConfigListener extends AuthSession.OnDataListener {

        void onSuccess(AuthConfigBean result);
    }
}
