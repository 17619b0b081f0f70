/*
 * Manages the logged-in account and the user's sex and age. It reads the login session from
 * SapiAccountManager and keeps sex and age in shared preferences as a local cache of a server-side
 * profile. getUserInfo sends a GET with the user id and, when the reply has code zero, overwrites
 * the cache with the returned values. saveUserInfo skips the network when the values equal the
 * cache and otherwise POSTs them, writing the cache only after a zero code. Both requests build
 * their URL with makeUrl, run through Netroid and answer through the AccountInfoCallback
 * listeners, while logout clears the cache together with the session.
 */
package com.baidu.vrbrowser2d.utils.accountmanager;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.Utility;
import com.baidu.vrbrowser2d.Const;
import com.baidu.vrbrowser2d.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser.download.downloadmanager.Netroid;
import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.request.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {
    /**
     * Sex codes for the cached profile; a missing cache entry reads as 0, which matches neither.
     */
    public static final int MALE = 1;
    public static final int FEMALE = 2;
    //单例
    private volatile static AccountManager mInstance;

    private AccountManager() {
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to threads
     * that skip the synchronized block.
     */
    public static AccountManager getInstance() {
        if (mInstance == null) {
            synchronized (AccountManager.class) {
                if (mInstance == null) {
                    mInstance = new AccountManager();
                }
            }
        }
        return mInstance;
    }

    public boolean isLogin() {
        return SapiAccountManager.getInstance().isLogin();
    }

    public void logout() {
        SapiAccountManager.getInstance().logout();
        // Dropping the cached profile here means a later account starts from 0/0 instead of
        // comparing against the previous user's values in saveUserInfo.
        SharedPreferencesHelper.getInstance().remove(SharedPreferencesKeys.keyAccountInfoSex);
        SharedPreferencesHelper.getInstance().remove(SharedPreferencesKeys.keyAccountInfoAge);
    }

    public String getUserId() {
        // Returns null whenever there is no session, so callers and makeUrl must cope with a null
        // id.
        return !isLogin() ? null : SapiAccountManager.getInstance().getSession().uid;
    }

    public String getUserName() {
        return !isLogin() ? null : SapiAccountManager.getInstance().getSession().displayname;
    }

    /**
     * 从本地获取用户信息
     */
    public void getUserInfoCache(final AccountInfoCallback.OnGetAccountInfoCacheListener listener) {
        // Both values default to 0 when nothing was stored; the listener runs synchronously on the
        // caller's thread, with no network involved.
        int sex = SharedPreferencesHelper.getInstance().getInt(SharedPreferencesKeys.keyAccountInfoSex, 0);
        int age = SharedPreferencesHelper.getInstance().getInt(SharedPreferencesKeys.keyAccountInfoAge, 0);
        listener.onComplete(sex, age);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(final AccountInfoCallback.OnGetAccountInfoListener listener) {
        // Without a session the cache is not consulted at all and the listener gets (0, 0, false).
        if (!isLogin()) {
            listener.onComplete(0, 0, false);
            return;
        }
        // The cached values are read up front so that every failure path below can hand them back
        // as a fallback along with isSuccess false.
        final int sex = SharedPreferencesHelper.getInstance().getInt(SharedPreferencesKeys.keyAccountInfoSex, 0);
        final int age = SharedPreferencesHelper.getInstance().getInt(SharedPreferencesKeys.keyAccountInfoAge, 0);
        final JSONObject jsonObject = new JSONObject();
        try {
            // The user id travels twice, as the JSON body here and as the bduid query parameter
            // built below.
            jsonObject.put("bduid", getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onComplete(sex, age, false);
            return;
        }
        Map<String,Object> params = new HashMap<>();
        params.put("bduid",getUserId());
        // For example, with a user id of 42, a URL containing {bduid} gets 42 substituted in
        // place; otherwise it becomes url?bduid=42, or url&bduid=42 if it already had a query.
        final String url = makeUrl(Const.account_info_fetch_url,params);
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                jsonObject,
                new Listener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            // A nonzero server code is a failure: the caller gets the previously
                            // cached values, not whatever came back.
                            if (code != 0) {
                                listener.onComplete(sex, age, false);
                                return;
                            }
                            JSONObject jsonDataObject = response.getJSONObject("data");
                            final int realSex = jsonDataObject.getInt("sex");
                            final int realAge = jsonDataObject.getInt("age");
                            // The cache is overwritten before the listener fires, so a
                            // getUserInfoCache call made from inside the callback already sees the
                            // new values.
                            SharedPreferencesHelper.getInstance().putInt(SharedPreferencesKeys.keyAccountInfoSex, realSex);
                            SharedPreferencesHelper.getInstance().putInt(SharedPreferencesKeys.keyAccountInfoAge, realAge);
                            listener.onComplete(realSex, realAge, true);
                        } catch (JSONException e) {
                            listener.onComplete(sex, age, false);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        super.onError(error);
                        listener.onComplete(sex, age, false);
                    }
                });
        request.addHeader("cuid", Utility.getCUID());
        request.setForceUpdate(true);
        // Netroid.add only queues the request; getUserInfo returns at once and the listener is
        // invoked later from the response callbacks.
        Netroid.add(request);
    }

    /**
     * 保存用户信息
     */
    public boolean saveUserInfo(final int sex, final int age, final AccountInfoCallback.OnSaveAccountInfoListener listener) {
        // The return value says whether the listener will be called: false means the values equal
        // the cache and nothing happens, true means a result is or will be delivered.
        int lastSex = SharedPreferencesHelper.getInstance().getInt(SharedPreferencesKeys.keyAccountInfoSex, 0);
        int lastAge = SharedPreferencesHelper.getInstance().getInt(SharedPreferencesKeys.keyAccountInfoAge, 0);
        // Example: with sex 1 and age 20 cached, saveUserInfo(1, 20, l) returns false and l is
        // never called; saveUserInfo(2, 20, l) goes on to the request.
        if (sex == lastSex && age == lastAge) {
            return false;
        }

        final JSONObject jsonObject = new JSONObject();
        try {
            // No login check precedes this; without a session the user name is null and makeUrl
            // silently leaves out the null bduid parameter.
            jsonObject.put("nickname", getUserName());
            jsonObject.put("sex", sex);
            jsonObject.put("age", age);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onComplete(false);
            // The listener has already been told about the failure, so true is returned to match
            // the contract that a callback was delivered.
            return true;
        }
        Map<String,Object> params = new HashMap<>();
        params.put("bduid",getUserId());
        final String url = makeUrl(Const.account_info_save_url,params);
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
                jsonObject,
                new Listener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code != 0) {
                                listener.onComplete(false);
                                return;
                            }
                            // The cache only takes the new values after the server confirms with
                            // code zero, so a failed save leaves the previous values for the next
                            // comparison.
                            SharedPreferencesHelper.getInstance().putInt(SharedPreferencesKeys.keyAccountInfoSex, sex);
                            SharedPreferencesHelper.getInstance().putInt(SharedPreferencesKeys.keyAccountInfoAge, age);
                            listener.onComplete(true);
                        } catch (JSONException e) {
                            listener.onComplete(false);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        super.onError(error);
                        listener.onComplete(false);
                    }
                });
        request.addHeader("cuid", Utility.getCUID());
        request.setForceUpdate(true);
        Netroid.add(request);
        return true;
    }


    private String makeUrl(String url, Map<String, Object> params) {
        // A null or empty parameter map returns the URL untouched.
        if (params == null || params.isEmpty()) {
            return url;
        }
        // Tracks whether the next appended parameter needs '&' rather than '?'; it starts true if
        // the URL already carries a query string.
        boolean append = (-1 != url.indexOf('?'));
        StringBuilder stringBuilder = new StringBuilder(url);
        for (Map.Entry<String, ?> item : params.entrySet()) {
            // Entries with a null key or value are skipped entirely, neither substituted nor
            // appended.
            if (null != item.getKey() && null != item.getValue()) {
                String tmp = "";
                try {
                    // If UTF-8 encoding throws, tmp stays empty, so the parameter is still written
                    // but with no value.
                    tmp = URLEncoder.encode(item.getValue().toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // A key appearing as {key} in the URL is a path placeholder; only its first
                // occurrence is replaced with the encoded value.
                String item1 = '{' + item.getKey() + '}';
                int index = stringBuilder.indexOf(item1);
                if (index >= 0) {
                    stringBuilder.replace(index, index + item1.length(), tmp);
                } else {
                    stringBuilder.append(append ? '&' : '?')
                            .append(item.getKey())
                            .append('=')
                            .append(tmp);
                    // After the first appended parameter every later one must be joined with '&',
                    // e.g. base?a=1&b=2.
                    append = true;
                }
            }
        }
        url = stringBuilder.toString();
        return url;
    }
}
