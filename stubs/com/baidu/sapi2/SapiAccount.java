// Stand-in for the account login SDK (not served): a signed-in user's session.
package com.baidu.sapi2;

public class SapiAccount {
    public String uid;
    public String displayname;
    public String bduss;
}
