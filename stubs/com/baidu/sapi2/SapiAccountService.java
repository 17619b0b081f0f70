// Stand-in for the account login SDK (not served): answers user info requests from the local session, on the main looper.
package com.baidu.sapi2;

import android.os.Handler;
import android.os.Looper;

import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.result.GetUserInfoResult;

public class SapiAccountService {

    private final Handler handler = new Handler(Looper.getMainLooper());

    SapiAccountService() {
    }

    /** A bduss other than the current session's counts as expired. */
    public void getUserInfo(final GetUserInfoCallback callback, final String bduss) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                GetUserInfoResult result = new GetUserInfoResult();
                SapiAccount session = SapiAccountManager.getInstance().getSession();
                callback.onStart();
                if (session != null && session.bduss.equals(bduss)) {
                    callback.onSuccess(result);
                } else {
                    callback.onBdussExpired(result);
                }
                callback.onFinish();
            }
        });
    }
}
