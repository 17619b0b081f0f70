/*
 * Generic response wrapper holding a numeric code, a message and a list of T items. It is filled
 * either through the full constructor or through the no-argument constructor plus setters.
 */
package com.baidu.vrbrowser.bean;

import java.util.List;

/**
 * 线上接口适配数据结构
 */

public class APIBean <T> {
    /**
     * Stored as _code but exposed through getCode and setCode.
     */
    private int _code;
    private String message;
    private List<T> data;

    public APIBean() {
    }
    public APIBean(int _code, String message, List<T> data) {
        this._code = _code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return _code;
    }

    public List<T> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int _code) {
        this._code = _code;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
