// Stand-in for the VR player SDK (not served): the headset description type.
package com.baidu.vr.model;

public class Viewer {
}
