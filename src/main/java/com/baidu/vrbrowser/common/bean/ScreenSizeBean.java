/*
 * Plain holder of a phone's screen data, filled from JSON or by its setters. An unset field reads
 * as 0 or 0.0.
 */
package com.baidu.vrbrowser.common.bean;

/**
 * A phone screen (api/v1/phone?model=): diagonal in inches, resolution in pixels and the border
 * in metres.
 */
public class ScreenSizeBean {
    private double screenInch;
    private int widthP;
    private int heightP;
    /**
     * Kept in metres, unlike screenInch in inches and the width and height in pixels, so a caller
     * must convert before combining them.
     */
    private double border;

    public double getScreenInch() {
        return screenInch;
    }

    public void setScreenInch(double screenInch) {
        this.screenInch = screenInch;
    }

    public int getWidthP() {
        return widthP;
    }

    public void setWidthP(int widthP) {
        this.widthP = widthP;
    }

    public int getHeightP() {
        return heightP;
    }

    public void setHeightP(int heightP) {
        this.heightP = heightP;
    }

    public double getBorder() {
        return border;
    }

    public void setBorder(double border) {
        this.border = border;
    }
}
