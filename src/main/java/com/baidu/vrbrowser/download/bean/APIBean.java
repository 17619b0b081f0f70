/*
 * Generic response envelope holding a status code, a message and a list of typed items.
 */
package com.baidu.vrbrowser.download.bean;

import java.util.List;

public class APIBean<T> {
    private int _code;
    private String message;
    private List<T> data;

    /**
     * No-argument constructor allows creating an empty envelope and filling it through setters.
     */
    public APIBean(){

    }

    public APIBean(int _code, String message, List<T> data) {
        this._code = _code;
        this.message = message;
        this.data = data;
    }

    /**
     * Reads the underscore-prefixed field.
     */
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
