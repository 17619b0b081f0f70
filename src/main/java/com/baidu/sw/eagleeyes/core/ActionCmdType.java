/*
 * Integer codes for command kinds, stored in ActionCmdState.cmdtype and used as the key when
 * FrameOutputCvtData stores or looks up states.
 */
package com.baidu.sw.eagleeyes.core;

public class ActionCmdType {

    /**
     * Default code of every ActionCmdState until a subclass constructor replaces it.
     */
    final public static int ACTION_COMMAND_TYPE_NONE         = 0;
    /**
     * Each code from 1 to 8 has a matching ActionCmdState subclass in deviceimpl that sets it.
     */
    final public static int ACTION_COMMAND_TYPE_HOVER        = 1;
    final public static int ACTION_COMMAND_TYPE_MOVE         = 2;
    final public static int ACTION_COMMAND_TYPE_UP           = 3;
    final public static int ACTION_COMMAND_TYPE_DOWN         = 4;
    final public static int ACTION_COMMAND_TYPE_LEFT         = 5;
    final public static int ACTION_COMMAND_TYPE_RIGHT        = 6;
    final public static int ACTION_COMMAND_TYPE_FORWARD      = 7;
    final public static int ACTION_COMMAND_TYPE_BACKWARD     = 8;

    /**
     * A second group starts at 20; code 29 is not assigned, and ALIGNED takes 30.
     */
    final public static int ACTION_COMMAND_POS               = 20;
    final public static int ACTION_COMMAND_ALIGN_TOP         = 21;
    final public static int ACTION_COMMAND_ALIGN_BOTTOM      = 22;
    final public static int ACTION_COMMAND_ALIGN_LEFT        = 23;
    final public static int ACTION_COMMAND_ALIGN_RIGHT       = 24;
    final public static int ACTION_COMMAND_ROTATE_CLOCK      = 25;
    final public static int ACTION_COMMAND_REVERSE_CLOCK     = 26;
    final public static int ACTION_COMMAND_GRAB              = 27;
    final public static int ACTION_COMMAND_RELEASE           = 28;	
    final public static int ACTION_COMMAND_ALIGNED           = 30;

}
