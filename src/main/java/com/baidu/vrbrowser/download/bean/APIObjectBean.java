package com.baidu.vrbrowser.download.bean;

/**
 * Like APIBean, but data holds one T object instead of a list.
 */
public class APIObjectBean<T> {
    private int _code;
    private String message;
    private T data;

    public int getCode() {
        return _code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
