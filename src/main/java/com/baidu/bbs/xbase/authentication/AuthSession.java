/*
 * Obtains an OAuth 2.0 access token for the given client id and secret, caches it through
 * AuthPersistence and keeps it fresh. The constructor reads the server URL from the host app's
 * meta-data, falling back to HTTPS on the built-in domain, and loads any saved token into
 * mTokenBean. asyncStart then either answers the listener from that cache or requests a new token
 * with the client-credentials grant. Each successful response is saved, passed to the listener,
 * and schedules a refresh-token request after the token's lifetime on a Handler bound to
 * HttpUtil's looper. Responses to both kinds of request go through onAccessTokenResp, which uses
 * the listener that asyncStart stored.
 */
package com.baidu.bbs.xbase.authentication;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.util.Log;

import com.baidu.bbs.xbase.authentication.beans.TokenBean;
import com.baidu.bbs.xbase.authentication.beans.TokenErrorBean;
import com.baidu.bbs.xbase.base.ApplicationUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class AuthSession {
    private static final String domain_auth_server_online = "openapi.baidu.com";
    private static final String domain_auth_server_inner = "openapi.baidu.com";
    /**
     * The host app's meta-data that names the auth and config server, e.g. "http://127.0.0.1:8080".
     */
    private static final String META_DATA_AUTH_SERVER = "xbase_auth_server";

    /**
     * Set to the grant of the request being built, just before its URL is formatted.
     */
    private String mGrantType;
    private String mClientId;
    private String mClientSecret;
    private AuthPersistence mAuthPersistence;
    /**
     * In-memory copy of the current token. The constructor fills it from preferences, and every
     * parsed response replaces it, whether successful or not.
     */
    private TokenBean mTokenBean;
    /**
     * Bound to HttpUtil's looper, so the scheduled refresh runs on that looper's thread.
     */
    private Handler mHandler = new Handler(HttpUtil.getInstance().getLooper());
    /**
     * Posted by onAccessTokenResp after a successful token. A single instance is reused so that
     * removeCallbacks can cancel the earlier post.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            getRefreshToken();
        }
    };
    /**
     * Set by asyncStart and used by every later callback, including those of scheduled refreshes;
     * each asyncStart call replaces it.
     */
    private OnTokenBeanListener mTokenBeanListener;
    private String mServerUrl;

    /**
     * clientId and clientSecret are sent as query parameters on every token request.
     */
    public AuthSession(Application app, String clientId, String clientSecret) {
        mAuthPersistence = new AuthPersistence(app);
        mClientId = clientId;
        mClientSecret = clientSecret;
        ApplicationInfo appInfo = ApplicationUtils.getApplicationInfo(app);
        // Meta-data takes precedence. If the application info or its meta-data is missing, the URL
        // falls back to HTTPS on getServerDomain.
        String server = appInfo != null && appInfo.metaData != null ? appInfo.metaData.getString(META_DATA_AUTH_SERVER) : null;
        mServerUrl = server != null ? server : "https://" + getServerDomain();

        // Runs last so the persisted values are in memory before any call to checkTokenValid or
        // asyncStart.
        retrieveAuthInfo();
    }

    /**
     * Each setter returns this so calls can be chained.
     */
    public AuthSession setGrantType(String grant_type) {
        mGrantType = grant_type;
        return this;
    }

    public AuthSession setClientId(String client_id) {
        mClientId = client_id;
        return this;
    }

    public AuthSession setClientSecret(String client_secret) {
        mClientSecret = client_secret;
        return this;
    }

    public String getServerDomain() {
        if (AuthSDK.isDebug) {
        }
        return domain_auth_server_online;
    }

    /**
     * Scheme and host of the auth and config server, with no trailing '/'.
     */
    public String getServerUrl() {
        return mServerUrl;
    }

    private String getAuthServerUrl() {
        // The trailing '?' lets callers append parameters directly: with server URL S, the result
        // is S followed by /oauth/2.0/token?.
        return String.format("%s/oauth/2.0/token?", getServerUrl());
    }

    /**
     * Valid means a non-empty access token saved less than its lifetime ago, in seconds. For
     * example, a token saved at 1000 with expires-in 7200 passes until the clock reaches 8199 and
     * fails from 8200 on.
     */
    public boolean checkTokenValid() {
        boolean isTokenValid = false;

        // Reads the access token from memory but both times from preferences; updateAuthInfo
        // writes all of them together.
        if (!mTokenBean.getAccessToken().isEmpty()) {
            long updateTime = mAuthPersistence.getUpdateTime();
            long now = System.currentTimeMillis() / 1000;
            long validTime = now - updateTime;
            // An update time of 0 means no token was ever saved, which fails the check even when
            // an access token is present.
            if (updateTime > 0 && validTime < mAuthPersistence.getExpiresIn()) {
                isTokenValid = true;
            }
        }

        return isTokenValid;
    }

    private void retrieveAuthInfo() {
        mTokenBean = new TokenBean();
        mTokenBean.setAccessToken(mAuthPersistence.getAccessToken());
        mTokenBean.setExpiresIn(mAuthPersistence.getExpiresIn());
        mTokenBean.setRefreshToken(mAuthPersistence.getRefreshToken());
        mTokenBean.setScope(mAuthPersistence.getScope());
        mTokenBean.setSessionKey(mAuthPersistence.getSessionKey());
        mTokenBean.setSessionSecret(mAuthPersistence.getSessionSecret());
    }

    /**
     * Also called on error responses, with a TokenBean that was never parsed.
     */
    private void updateAuthInfo(TokenBean bean) {
        mAuthPersistence.setAccessToken(bean.getAccessToken());
        mAuthPersistence.setExpiresIn(bean.getExpiresIn());
        mAuthPersistence.setRefreshToken(bean.getRefreshToken());
        mAuthPersistence.setScope(bean.getScope());
        mAuthPersistence.setSessionKey(bean.getSessionKey());
        mAuthPersistence.setSessionSecret(bean.getSessionSecret());

        // Whole seconds, to match expires_in, because checkTokenValid compares the two directly.
        long now = System.currentTimeMillis() / 1000;
        mAuthPersistence.setUpdateTime(now);
    }

    /**
     * Passing false for cacheIfValid forces a network request even when the saved token is still
     * usable.
     */
    public void asyncStart(boolean cacheIfValid, OnTokenBeanListener tokenBeanListener) {
        mTokenBeanListener = tokenBeanListener;

        if (cacheIfValid && checkTokenValid() && !mTokenBean.getAccessToken().isEmpty()) {
            // Delivered synchronously, before asyncStart returns. No refresh is scheduled on this
            // path; only a network success posts mRunnable.
            mTokenBeanListener.onSuccess(mTokenBean);
        } else {
            getAccessToken();
        }
    }

    /**
     * successful is true only for HTTP 200; bodies of 400 and 401 responses arrive here to be
     * parsed as TokenErrorBean.
     */
    private void onAccessTokenResp(JSONObject dataJsonObject, boolean successful) {
        if (dataJsonObject == null) {
            mTokenBeanListener.onError(AuthSDK.ERROR_CODE_JSON_PARSE_FAIL,
                    AuthSDK.ERROR_MSG_JSON_PARSE_FAIL);
        } else {
            TokenBean token = new TokenBean();
            if (successful) {
                token.parse(dataJsonObject);

                // The cache and the saved copy are replaced before the listener runs, so a
                // listener that calls checkTokenValid sees the new token.
                mTokenBean = token;
                updateAuthInfo(token);

                mTokenBeanListener.onSuccess(token);
                // expires_in is in seconds and postDelayed takes milliseconds, e.g. 7200 s becomes
                // 7200000 ms. Each successful response replaces any pending refresh.
                mHandler.removeCallbacks(mRunnable);
                // Posting is in milliseconds: expires_in is in seconds, so 7200 becomes 7200000.
                mHandler.postDelayed(mRunnable, token.getExpiresIn() * 1000);
            } else {
                TokenErrorBean error = new TokenErrorBean();
                error.parse(dataJsonObject);

                // On error, the unparsed bean replaces the token both in memory and in
                // preferences. No removeCallbacks runs here, so any refresh posted earlier stays
                // pending.
                mTokenBean = token;
                updateAuthInfo(token);

                mTokenBeanListener.onError(AuthSDK.ERROR_CODE_ACCESS_TOKEN_FAIL,
                        error.getError());
            }
        }
    }

    /**
     * The client-credentials request needs only the client id and secret, so it works with no
     * saved token.
     */
    private void getAccessToken() {
        mGrantType = "client_credentials";
        String url = String.format("%sgrant_type=%s&client_id=%s&client_secret=%s",
                getAuthServerUrl(), mGrantType, mClientId, mClientSecret);

        HttpUtil.OnHttpResp httpresp = new HttpUtil.OnHttpResp() {

            @Override
            public void onHttpException(int errorCode, String errorMsg) {
                mTokenBeanListener.onError(errorCode, errorMsg);
            }

            @Override
            public void onHttpDataAvailiable(HttpUtil.HttpResponse resp) {
                // Only a 200, 400 or 401 response with a non-empty body is parsed. Any other
                // status, or an empty body, reaches the listener as ERROR_CODE_REQ_FAIL.
                if ((resp.getStatusCode() != HttpURLConnection.HTTP_OK
                        && resp.getStatusCode() != HttpURLConnection.HTTP_UNAUTHORIZED
                        && resp.getStatusCode() != HttpURLConnection.HTTP_BAD_REQUEST
                )
                        || resp.getBody().isEmpty()) {
                    Log.e(AuthSDK.TAG, "发送请求失败,resp_code = " + resp.getStatusCode());
                    mTokenBeanListener.onError(AuthSDK.ERROR_CODE_REQ_FAIL,
                            "发送请求失败");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(resp.getBody());
                        onAccessTokenResp(jsonObject, resp.getStatusCode() == HttpURLConnection.HTTP_OK);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(AuthSDK.TAG, "解析JSON失败" + e.getMessage());
                        mTokenBeanListener.onError(AuthSDK.ERROR_CODE_JSON_PARSE_FAIL,
                                "解析JSON失败");
                    }
                }
            }
        };

        // HttpRequest is an inner class, so it has to be created from the HttpUtil instance.
        HttpUtil.HttpRequest req = HttpUtil.getInstance().new HttpRequest();
        req.setUrl(url).setMethod("GET");
        HttpUtil.getInstance().sendRequest(req, httpresp);
    }

    /**
     * Called from mRunnable on the handler's looper. It uses the refresh token now in mTokenBean
     * and the listener from the last asyncStart, and handles the response the same way as
     * getAccessToken.
     */
    private void getRefreshToken() {
        mGrantType = "refresh_token";
        String url = String.format("%sgrant_type=%s&refresh_token=%s&client_id=%s&client_secret=%s",
                getAuthServerUrl(), mGrantType, mTokenBean.getRefreshToken(),
                mClientId, mClientSecret);

        HttpUtil.OnHttpResp httpresp = new HttpUtil.OnHttpResp() {
            @Override
            public void onHttpException(int errorCode, String errorMsg) {
                mTokenBeanListener.onError(errorCode, errorMsg);
            }

            @Override
            public void onHttpDataAvailiable(HttpUtil.HttpResponse resp) {
                if ((resp.getStatusCode() != HttpURLConnection.HTTP_OK
                        && resp.getStatusCode() != HttpURLConnection.HTTP_UNAUTHORIZED
                        && resp.getStatusCode() != HttpURLConnection.HTTP_BAD_REQUEST
                )
                        || resp.getBody().isEmpty()) {
                    Log.e(AuthSDK.TAG, "发送请求失败,resp_code = " + resp.getStatusCode());
                    mTokenBeanListener.onError(AuthSDK.ERROR_CODE_REQ_FAIL,
                            "发送请求失败");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(resp.getBody());
                        onAccessTokenResp(jsonObject, resp.getStatusCode() == HttpURLConnection.HTTP_OK);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(AuthSDK.TAG, "解析JSON失败" + e.getMessage());
                        mTokenBeanListener.onError(AuthSDK.ERROR_CODE_JSON_PARSE_FAIL,
                                "解析JSON失败");
                    }
                }
            }
        };

        HttpUtil.HttpRequest req = HttpUtil.getInstance().new HttpRequest();
        req.setUrl(url).setMethod("GET");
        HttpUtil.getInstance().sendRequest(req, httpresp);
    }

    /**
     * Error half of the listener. The codes are AuthSDK's negative constants or codes passed
     * through from HttpUtil.
     */
    interface OnDataListener {
        void onError(int error_code, String error_msg);
    }

    /**
     * onSuccess receives either the cached bean from asyncStart or a newly parsed one, and after a
     * scheduled refresh it can fire again with no new asyncStart call.
     */
    public interface OnTokenBeanListener extends OnDataListener{
        void onSuccess(TokenBean token);
    }
}
