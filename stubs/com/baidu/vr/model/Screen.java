// Stand-in for the VR player SDK (not served): the phone screen description type.
package com.baidu.vr.model;

public class Screen {
}
