/*
 * Carries share content between components as a Parcelable. The parcel constructor reads the six
 * fields in the same order that writeToParcel writes them, so a new field must go in the same
 * place in both. Several setters write the same field under different names, and the last one
 * called wins.
 */
package com.baidu.vrbrowser2d.ui.share;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a share sends: a title, a sub title, a thumbnail url and the shared link. Callers fill it
 * under the names of their own data (a video's text and link, a page's desc and url...).
 */
public class ShareBean implements Parcelable {

    private String id;
    private String type;
    private String title;
    /**
     * Public, unlike the other fields, and it has no getter.
     */
    public String subTitle;
    private String thumbUrl;
    private String shareUrl;

    public ShareBean() {
    }

    /**
     * The order must match writeToParcel exactly: id, type, title, subTitle, thumbUrl, shareUrl; a
     * mismatch shifts every later value.
     */
    protected ShareBean(Parcel in) {
        id = in.readString();
        type = in.readString();
        title = in.readString();
        subTitle = in.readString();
        thumbUrl = in.readString();
        shareUrl = in.readString();
    }

    /**
     * Android uses this to rebuild the bean from a parcel; newArray returns an array of nulls of
     * the given size.
     */
    public static final Creator<ShareBean> CREATOR = new Creator<ShareBean>() {
        @Override
        public ShareBean createFromParcel(Parcel in) {
            return new ShareBean(in);
        }

        @Override
        public ShareBean[] newArray(int size) {
            return new ShareBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(thumbUrl);
        dest.writeString(shareUrl);
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * setType and setShareType both set type.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setShareType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * setTitle, setText and setDesc all write title: setText("a") followed by setDesc("b") leaves
     * title as "b".
     */
    public void setText(String text) {
        this.title = text;
    }

    public void setDesc(String desc) {
        this.title = desc;
    }

    /**
     * setDescription and setSubDesc both write the public subTitle.
     */
    public void setDescription(String description) {
        this.subTitle = description;
    }

    public void setSubDesc(String subDesc) {
        this.subTitle = subDesc;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * setThumbUrl, setThumbnail, setImgUrl and setIconUrl all write thumbUrl.
     */
    public void setThumbnail(String thumbnail) {
        this.thumbUrl = thumbnail;
    }

    public void setImgUrl(String imgUrl) {
        this.thumbUrl = imgUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.thumbUrl = iconUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * setShareUrl, setUrl and setLink all write shareUrl.
     */
    public void setUrl(String url) {
        this.shareUrl = url;
    }

    public void setLink(String link) {
        this.shareUrl = link;
    }
}
