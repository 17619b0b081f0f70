// Stand-in for the account login SDK (not served): user info answer; the stand-in has no portrait to give.
package com.baidu.sapi2.result;

public class GetUserInfoResult {
    public String portraitHttps;
}
