// Stand-in for the MTJ analytics SDK (not served): when collected logs are sent.
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START
}
