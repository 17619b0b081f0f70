/*
 * Holds the enable flag, which AuthConfigBean fills from the "enable" key of the nested config
 * JSON.
 */
package com.baidu.bbs.xbase.authentication.beans;

public class PermissionBean extends BaseBean {

    private int enable;

    public int getEnable() {
        return enable;
    }
}
