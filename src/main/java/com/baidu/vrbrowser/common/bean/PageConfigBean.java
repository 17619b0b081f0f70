package com.baidu.vrbrowser.common.bean;

import java.util.List;

/**
 * Names of the VR and 3D video pages and of their categories, as the video tabs show them.
 */
public class PageConfigBean {
    public PageNameBean pageVR;
    public PageNameBean page3D;

    public static class PageNameBean {
        public String pageName;
        public List<String> categoryNames;
    }
}
