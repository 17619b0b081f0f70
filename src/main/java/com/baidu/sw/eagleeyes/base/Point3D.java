package com.baidu.sw.eagleeyes.base;

/**
 * Mutable 3D point with public coordinates, copied field by field through dump.
 */
public class Point3D extends Point2D {
    public double z;

    public Point3D() {
    }

    public Point3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void dump(Point3D dst) {
        if (dst != null) {
            super.dump(dst);
            dst.z = z;
        }
    }

    public void reset() {
        x = 0;
        y = 0;
        z = 0;
    }
}
