/*
 * Static helpers for scaling positions and for taking rates and rate changes from timestamped
 * samples.
 */
package com.baidu.sw.eagleeyes.util;

public class CalcUtil {

    public static double calculateNormalizePos(double pos , double total){
        // Scales to a 0..1000 range: pos 240 of total 480 gives 500. A zero total gives an
        // infinite or NaN double rather than an exception.
        return pos/total*1000;
    }

    public static double calculateRate(long time1 , double pos1 , long time2 , double pos2){
        double ret = 0;

        // A non-increasing time returns 0 instead of dividing by zero or a negative span; e.g.
        // (100, 10) to (200, 30) gives 0.2.
        if(time1 >= time2)
            return ret;

        double posdiff = pos2 - pos1;
        double timediff = time2 - time1;

        ret = posdiff / timediff;
        return ret;
    }

    public static double calculateAcc(long time1 , double pos1 , long time2 , double pos2 , long time3 , double pos3){
        double ret = 0;

        if(time3 <= time2 || time2 <= time1)
            return ret;

        double posdiff1 = pos2 - pos1;
        double posdiff2 = pos3 - pos2;
        double timediff1 = time2 - time1;
        double timediff2 = time3 - time2;
        double acc1 = posdiff2 / timediff2;
        double acc2 = posdiff1 / timediff1;

        // This is the difference of the two segment rates, not divided by time: (0,0), (10,10),
        // (20,30) gives 2 - 1 = 1.
        ret = acc1 - acc2;
        return ret;
    }
}
