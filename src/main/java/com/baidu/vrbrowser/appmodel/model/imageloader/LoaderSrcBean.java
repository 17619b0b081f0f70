/*
 * Mutable description of what to decode: type selects whether resources and resId, filePath or
 * adBean is used, and the other fields are left unset. A new bean defaults to a resource source
 * and a normal image.
 */
package com.baidu.vrbrowser.appmodel.model.imageloader;

import android.content.res.Resources;

import com.baidu.vrbrowser.common.bean.AdvertisingConfigBean;

/**
 * What ImageLoaderTask decodes: a drawable resource (kSID), a file (kSPath) or the image of a
 * start-up ad (kSAd).
 */
public class LoaderSrcBean {

    public enum ImageSrcType {
        kSID,
        kSPath,
        kSAd
    }

    public enum ImageType {
        kNormalImage,
        kPanoramicImage
    }

    private ImageSrcType type = ImageSrcType.kSID;
    /**
     * There is no setter, so imageType stays kNormalImage for every bean built through this class.
     */
    private ImageType imageType = ImageType.kNormalImage;
    private Resources resources;
    /**
     * Used together with resources when type is kSID; 0 until it is set.
     */
    private int resId;
    private String filePath;
    private AdvertisingConfigBean adBean;

    public ImageSrcType getType() {
        return type;
    }

    public void setType(ImageSrcType type) {
        this.type = type;
    }

    public ImageType getImageType() {
        return imageType;
    }

    public Resources getResources() {
        return resources;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public AdvertisingConfigBean getAdBean() {
        return adBean;
    }

    public void setAdBean(AdvertisingConfigBean adBean) {
        this.adBean = adBean;
    }
}
