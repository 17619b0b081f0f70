/*
 * Holds a screen's physical width, height and border, either given directly or derived from a
 * pixel aspect ratio and a diagonal in inches.
 */
package com.baidu.vrbrowser.common.bean;

import com.baidu.sw.library.utils.DataCovert;

public class ScreenSizeMeterBean {
    
    public double width = 0;
    public double height = 0;
    public double border = 0;
    public boolean isScreenSelected;
    public static double DefaultBorder = 0.004;
    public String strWidth;
    public String strHeight;
    public String strInch;
    
    public ScreenSizeMeterBean(double w, double h, 
            double b, boolean isSelected, String Width, String Height) {
        width = w;
        height = h;
        border = b;
        isScreenSelected = isSelected;
        strWidth = Width;
        strHeight = Height;
    }
    
    public ScreenSizeMeterBean(ScreenSizeBean bean, boolean isSelected, String strInch) {
        // Multiplying by 1.0 makes the division floating-point even if the getters return
        // integers, so 16 by 9 gives 1.777 rather than 1.
        double ratio = bean.getWidthP() * 1.0 / bean.getHeightP();
        //勾股定理
        double tanx = ratio * ratio;
        // tanx holds the squared ratio; for 16 by 9 it is about 3.16, making sinx about 0.872 and
        // cosx about 0.490 of the diagonal.
        double sinx = Math.sqrt(tanx / (1 + tanx));
        double cosx = Math.sqrt(1 / (1 + tanx));

        double meterInch = DataCovert.inch2metre(bean.getScreenInch());
        width = meterInch * sinx;
        height = meterInch * cosx;
        border = bean.getBorder();
        isScreenSelected = isSelected;
        // This constructor leaves strWidth and strHeight null; the other leaves strInch null.
        this.strInch = strInch;
    }
}
