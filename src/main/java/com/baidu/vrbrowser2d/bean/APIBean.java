/*
 * Generic container for a server response: an integer code, a message string and a list of typed
 * items. They are filled either through the three-argument constructor or through setters, and
 * each getter returns the stored reference as is.
 */
package com.baidu.vrbrowser2d.bean;

import java.util.List;

/**
 * API bean wraps return data and code.
 */

public class APIBean<T> {
    private String message;      // returned message
    private int _code;           // returned code
    private List<T> data;        // return data

    /**
     * Leaves the code at 0 and both message and data null until the setters run.
     */
    public APIBean() {
    }

    public APIBean(int code, String message, List<T> data) {
        _code = code;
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

    public void setCode(int code) {
        this._code = code;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
