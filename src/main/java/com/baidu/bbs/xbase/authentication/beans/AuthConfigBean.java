/*
 * Holds the config response. BaseBean.parse fills the fields by reflection, matching each JSON key
 * to a field name, so names such as error_code and client_ip must equal the keys. After that pass,
 * the config string is parsed again as JSON to build the PermissionBean.
 */
package com.baidu.bbs.xbase.authentication.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthConfigBean extends BaseBean {

    private int version;
    private int error_code;
    private String error_msg;
    private String cid;

    private String appid;
    private String client_type;
    private String client_ip;

    /**
     * BaseBean.parse does not handle this field type; the field is set only from the nested config
     * JSON.
     */
    private PermissionBean permission;
    private String config;

    public int getVersion() {
        return version;
    }

    public int getErrorCode() {
        return error_code;
    }

    public String getErrorMsg() {
        return error_msg;
    }

    public String getAppID() {
        return appid;
    }

    public String getClientType() {
        return client_type;
    }

    public String getClientIP() {
        return client_ip;
    }

    public String getCid() {
        return cid;
    }

    public PermissionBean getPermission() {
        return permission;
    }

    public String getConfig() {
        return config;
    }

    /**
     * Always returns true. Because OpenAPISession reuses one bean, a missing config or an
     * unparsable config string leaves the previous permission in place.
     */
    @Override
    public boolean parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        try {
            if (getConfig() != null) {
                JSONObject configObject = new JSONObject(getConfig());
                if (configObject != null) {
                    PermissionBean permissionBean = new PermissionBean();
                    permissionBean.parse(configObject);
                    permission = permissionBean;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
