package com.baidu.vrbrowser.common.bean;

/**
 * A search hot word.
 */
public class HotWordBean {
    private String name;

    public String getName() {
        return name;
    }
}
