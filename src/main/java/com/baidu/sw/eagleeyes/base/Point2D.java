/*
 * Plain mutable 2D point; dump copies its coordinates into another point and does nothing when
 * given null.
 */
package com.baidu.sw.eagleeyes.base;

public class Point2D {
    public double x;
    public double y;

    public void dump(Point2D dst) {
        if (dst != null) {
            dst.x = x;
            dst.y = y;
        }
    }
}
