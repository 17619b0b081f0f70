package com.baidu.vrbrowser.network.response;

/**
 * Server envelope around one item: {"code":0,"message":"...","data":{...}}. code 0 means success.
 */
public class ItemResponse<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
