/*
 * Groups app-wide report events: version updates, exit, host resolution, service failures, entry
 * to the Unity side, physical buttons, performance samples, a cancel notice and a raw JSON
 * payload. Each class holds public fields, and the constructors store their arguments as given,
 * with no null or range checks. The nested enums list the allowed reasons, sources and buttons.
 */
package com.baidu.vrbrowser.report.events;

import org.json.JSONObject;

public class CommonStatisticEvent {

    public static class VersionUpdateEvent {
        public String fromVersion;//初始版本
        public String toVersion;//跳转版本
        public int result;//是否更新成功

        /**
         * Version strings are kept as passed, so a null or empty version reaches readers
         * unchanged, and nothing checks that the two versions differ.
         */
        public VersionUpdateEvent(String fromVersion, String toVersion, int result) {
            this.fromVersion = fromVersion;
            this.toVersion = toVersion;
            this.result = result;
        }
    }


    public static class AppExitEvent {

        public int exitMode;//退出方式

        public AppExitEvent(int exitMode) {
            this.exitMode = exitMode;
        }
    }

    public static class HostResolveEvent {
        public String hostName;
        public String ipAddress;

        public HostResolveEvent(String hostName, String ipAddress) {
            this.hostName = hostName;
            this.ipAddress = ipAddress;
        }
    }

    public static class UnityServiceExecption {
        public enum Reason {
            /**
             * kDefault is declared first, so its ordinal() is 0; inserting a constant earlier in
             * the list shifts the ordinals of every constant after it.
             */
            kDefault,
            kMainProcessDeaded,
            kMainServiceBindFailed,
            kMainServiceDisconnected,
            kReachMaxConnectCout,
        }

        public Reason reason;

        public UnityServiceExecption(Reason reason) {
            this.reason = reason;
        }
    }

    public static class EnterUnity {
        public enum Source{
            kDefault,
            kMain,
            kVideoPreview,
            kWebView,
            kSearch,
            kFeed,
            kHotVideo,
            kPic,
            kZhibo,
            kVideoCache,
        }

        public Source source;

        public EnterUnity(Source source) {
            this.source = source;
        }
    }

    public static class PhysicalBtnClick {
        public static enum PhysicalBtn {
            PhysicalBtn_Default,
            PhysicalBtn_Menu,
            PhysicalBtn_Home,
            PhysicalBtn_Back,
        }

        public PhysicalBtn physicalBtn;

        public PhysicalBtnClick(PhysicalBtn physicalBtn) {
            this.physicalBtn = physicalBtn;
        }
    }

    public static class PerformanceSampleEvent {
        public float cpuCost;//CPU
        public float memCost;//物理内存占用
        public int averageFrames;
        public int minFrames;
        public int maxFrames;
        public int scene;

        /**
         * Nothing ties the three frame counts together, so minFrames <= averageFrames <= maxFrames
         * holds only if the caller ensures it.
         */
        public PerformanceSampleEvent(float cpuCost, float memCost, int averageFrames, int minFrames, int maxFrames, int scene) {
            this.cpuCost = cpuCost;
            this.memCost = memCost;
            this.averageFrames = averageFrames;
            this.minFrames = minFrames;
            this.maxFrames = maxFrames;
            this.scene = scene;
        }
    }

    /**
     * Has no fields; the event carries its meaning through its type alone.
     */
    public static class NoDataEvent {
    }

    /**
     * Entering the VR mode was cancelled on the page with this title.
     */
    public static class EntryUnityCancel {
        public int n;
        /**
         * With no constructor, the fields start at 0 and null and must be assigned after creation.
         */
        public String title;
    }

    public static class JsonEvent {
        public JSONObject json;

        public JsonEvent(JSONObject json) {
            // Stores the caller's JSONObject reference, not a copy, so later changes to that
            // object show through this event.
            this.json = json;
        }
    }


}
