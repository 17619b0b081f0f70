/*
 * Singleton wrapper around the SAPI account SDK that also syncs the user's sex and age with an
 * account API. Fetch and save requests go through Netroid. Their listener callbacks report results
 * and keep the SharedPreferences copies of sex and age updated. The saved values double as a
 * fallback on failure and as the baseline that decides whether a save is needed. makeUrl fills the
 * {bduid} placeholder in the API URLs. A listener set receives login or logout notifications when
 * loginStatusChange runs, which logout triggers.
 */
package com.baidu.vrbrowser.appmodel.model.accountmanager;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.Utility;
import com.baidu.vrbrowser.appmodel.constant.AppModelConst;
import com.baidu.vrbrowser.download.downloadmanager.Netroid;
import com.baidu.vrbrowser.utils.constant.SharedPreferencesKeys;
import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.request.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function : 账号管理类
 */
public class AccountManager {

	private static volatile AccountManager mInstance;

	/**
	 * Private so the SDK is initialized only once, through getInstance, with the application
	 * context.
	 */
	private AccountManager() {
		SapiAccountManager.getInstance().init(BaseApplication.getContext());
	}

	/**
	 * Double-checked locking over the volatile mInstance, as in AppModelEntry.
	 */
	public static AccountManager getInstance() {
		if (null == mInstance) {
			synchronized (AccountManager.class) {
				if (null == mInstance) {
					mInstance = new AccountManager();
				}
			}
		}
		return mInstance;
	}

	public boolean isLogin() {
		return SapiAccountManager.getInstance().isLogin();
	}

	/**
	 * Clears the cached sex and age so a later user does not see them, then tells every registered
	 * listener about the logout.
	 */
	public void logout() {
		SapiAccountManager.getInstance().logout();
		SharedPreferencesHelper.getInstance()
				.remove(SharedPreferencesKeys.keyAccountInfoSex);
		SharedPreferencesHelper.getInstance()
				.remove(SharedPreferencesKeys.keyAccountInfoAge);
		loginStatusChange(false);
	}

	/**
	 * Returns null when not logged in; makeUrl skips null parameter values.
	 */
	public String getUserId() {
		return isLogin() ? SapiAccountManager.getInstance().getSession().uid
				: null;
	}

	public String getUserName() {
		return isLogin() ? SapiAccountManager.getInstance().getSession().displayname
				: null;
	}

	/**
	 * Needs an SDK session; with none, no request is made and the listener is not called. On
	 * success it receives the HTTPS portrait URL, on failure null and false.
	 */
	public void getPortraitUrl(final AccountInfoCallback.OnGetPortraitUrlListener l) {
		final SapiAccount session = SapiAccountManager.getInstance()
				.getSession();
		if (null != session) {
			SapiAccountManager.getInstance().getAccountService()
					.getUserInfo(new GetUserInfoCallback() {

						@Override
						public void onSuccess(GetUserInfoResult result) {
							l.onComplete(result.portraitHttps, true);
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onFinish() {
						}

						@Override
						public void onFailure(GetUserInfoResult result) {
							l.onComplete(null, false);
						}

						@Override
						public void onBdussExpired(GetUserInfoResult result) {
						}
					}, session.bduss);
		}
	}

	/**
	 * Answers synchronously from SharedPreferences without checking login, so it may return values
	 * from before a logout or 0 and 0.
	 */
	public void getUserInfoCache(AccountInfoCallback.OnGetAccountInfoCacheListener l) {
		int sex = SharedPreferencesHelper.getInstance().getInt(
				SharedPreferencesKeys.keyAccountInfoSex, 0);
		int age = SharedPreferencesHelper.getInstance().getInt(
				SharedPreferencesKeys.keyAccountInfoAge, 0);
		l.onComplete(sex, age);
	}

	/**
	 * When not logged in the listener gets 0, 0 and false at once. Otherwise the cached values are
	 * read first so every failure path can report them with false.
	 */
	public void getUserInfo(final AccountInfoCallback.OnGetAccountInfoListener l) {
		if (!isLogin()) {
			l.onComplete(0, 0, false);
		} else {
			final int sex = SharedPreferencesHelper.getInstance().getInt(
					SharedPreferencesKeys.keyAccountInfoSex, 0);
			final int age = SharedPreferencesHelper.getInstance().getInt(
					SharedPreferencesKeys.keyAccountInfoAge, 0);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put(AppModelConst.bduid, getUserId());
			} catch (JSONException e) {
				e.printStackTrace();
				l.onComplete(sex, age, false);
				return;
			}

			Map<String, Object> params = new HashMap<String, Object>();
			params.put(AppModelConst.bduid, getUserId());
			// Replaces {bduid} in the fetch URL with the URL-encoded user id.
			String url = makeUrl(AppModelConst.account_info_fetch_url, params);

			JsonObjectRequest request = new JsonObjectRequest(
					Request.Method.GET, url, jsonObject,
					new Listener<JSONObject>() {

						@Override
						public void onSuccess(JSONObject response) {
							try {
								int code = response.getInt(AppModelConst.code);
								// A nonzero code leaves the cache untouched and reports the
								// previously cached values.
								if (0 != code) {
									l.onComplete(sex, age, false);
								} else {
									JSONObject data = response
											.getJSONObject(AppModelConst.data);
									int newSex = data
											.getInt(AppModelConst.sex);
									int newAge = data
											.getInt(AppModelConst.age);

									// Server values overwrite the cache before the listener runs,
									// so getUserInfoCache reflects them afterwards.
									SharedPreferencesHelper
											.getInstance()
											.putInt(SharedPreferencesKeys.keyAccountInfoSex,
													newSex);
									SharedPreferencesHelper
											.getInstance()
											.putInt(SharedPreferencesKeys.keyAccountInfoAge,
													newAge);
									l.onComplete(newSex, newAge, true);
								}

							} catch (JSONException e) {
								l.onComplete(sex, age, false);
								e.printStackTrace();
							}

						}

						@Override
						public void onError(NetroidError error) {
							super.onError(error);
							l.onComplete(sex, age, false);
						}
					});
			// Every account request carries the device cuid header.
			request.addHeader(AppModelConst.cuid, Utility.getCUID());
			request.setForceUpdate(true);
			Netroid.add(request);
		}
	}

	/**
	 * Returns whether a request was needed: if sex and age both equal the cached values, it
	 * returns false, sends nothing and never calls the listener. For example, cached 1 and 20 with
	 * arguments 1 and 21 returns true and POSTs nickname, sex and age.
	 */
	public boolean saveUserInfo(final int sex, final int age, final AccountInfoCallback.OnSaveAccountInfoListener l) {
		final int lastSex = SharedPreferencesHelper.getInstance().getInt(
				SharedPreferencesKeys.keyAccountInfoSex, 0);
		final int lastAge = SharedPreferencesHelper.getInstance().getInt(
				SharedPreferencesKeys.keyAccountInfoAge, 0);
		boolean isNeedToSaveUserInfo = false;
		if (sex != lastSex || age != lastAge) {
			isNeedToSaveUserInfo = true;

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put(AppModelConst.nickname, getUserName());
				jsonObject.put(AppModelConst.sex, sex);
				jsonObject.put(AppModelConst.age, age);
			} catch (JSONException e) {
				e.printStackTrace();
				l.onComplete(false);
				// Still returns true here, though the listener has already been told the save
				// failed.
				return isNeedToSaveUserInfo;
			}

			Map<String, Object> params = new HashMap<String, Object>();
			params.put(AppModelConst.bduid, getUserId());
			String url = makeUrl(AppModelConst.account_info_save_url, params);
			JsonObjectRequest request = new JsonObjectRequest(
					Request.Method.POST, url, jsonObject,
					new Listener<JSONObject>() {

						@Override
						public void onSuccess(JSONObject response) {
							try {
								int code = response.getInt(AppModelConst.code);
								if (0 != code) {
									l.onComplete(false);
								} else {
									// 保存成功，将最新值保存到本地
									SharedPreferencesHelper
											.getInstance()
											.putInt(SharedPreferencesKeys.keyAccountInfoSex,
													sex);
									SharedPreferencesHelper
											.getInstance()
											.putInt(SharedPreferencesKeys.keyAccountInfoAge,
													age);
									l.onComplete(true);
								}
							} catch (JSONException e) {
								l.onComplete(false);
								e.printStackTrace();
							}
						}

						@Override
						public void onError(NetroidError error) {
							super.onError(error);
							l.onComplete(false);
						}

					});
			request.addHeader(AppModelConst.cuid, Utility.getCUID());
			request.setForceUpdate(true);
			Netroid.add(request);
		}
		return isNeedToSaveUserInfo;
	}

	/**
	 * 将url中的"{参数名}"替换为编码后的参数值，未出现在url中的参数以查询串形式追加
	 *
	 * @return 返回拼接好的完整的url
	 */
	private String makeUrl(final String urlPattern,
			final Map<String, Object> params) {
		if (null == params || params.isEmpty()) {
			return urlPattern;
		}

		// Tracks whether a query string already exists, so the first appended pair uses '?' and
		// later ones '&'.
		boolean hasParams = -1 != urlPattern.indexOf('?');
		final StringBuilder sb = new StringBuilder(urlPattern);
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			if (null == entry.getKey() || null == entry.getValue()) {
				continue;
			}

			String value = "";
			try {
				// If encoding throws, the value stays empty and the placeholder is replaced with
				// nothing.
				value = URLEncoder.encode(entry.getValue().toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			final String target = "{" + entry.getKey() + "}";
			final int index = sb.indexOf(target);

			if (index >= 0) {
				sb.replace(index, index + target.length(), value);
			} else {
				sb.append(hasParams ? '&' : '?').append(entry.getKey())
						.append('=').append(value);
				hasParams = true;
			}
		}

		return sb.toString();
	}

	public interface OnLginStatusListener {
		public void logout();

		public void login();
	}

	/**
	 * A HashSet, so registering the same listener twice keeps one entry, and notification order is
	 * unspecified.
	 */
	private Set<OnLginStatusListener> mListener = new HashSet<OnLginStatusListener>();

	public void registeLoginStatusLister(OnLginStatusListener listener) {
		mListener.add(listener);
	}

	public void unRegisteLoginStatusLister(OnLginStatusListener listener) {
		mListener.remove(listener);
	}

	/**
	 * Calls login or logout on each registered listener according to the flag.
	 */
	public void loginStatusChange(Boolean isLogin) {
		for (OnLginStatusListener listener : mListener) {
			if (isLogin) {
				listener.login();
			} else {
				listener.logout();
			}
		}
	}

}
