package com.baidu.vrbrowser.network.response;

import java.util.List;

/**
 * Server envelope around a list: {"code":0,"message":"...","data":[...]}. code 0 means success.
 */
public class ListResponse<T> {
    private int code;
    private String message;
    private List<T> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<T> getData() {
        return data;
    }
}
