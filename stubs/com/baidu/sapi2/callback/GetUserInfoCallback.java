// Stand-in for the account login SDK (not served): callbacks of a user info request.
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.GetUserInfoResult;

public interface GetUserInfoCallback {
    void onStart();

    void onSuccess(GetUserInfoResult result);

    void onFailure(GetUserInfoResult result);

    void onBdussExpired(GetUserInfoResult result);

    void onFinish();
}
