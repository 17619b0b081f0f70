package com.baidu.vrbrowser.heartbeat.network.bean;

import java.util.List;

/**
 * Heartbeat answer of the config service: per command, actions holding named, versioned key/value
 * config sets (same JSON shape as the Zeus CCResponse).
 */
public class HeartbeatResponse {
    private List<ActionMapBean> action_map;

    public List<ActionMapBean> getAction_map() {
        return action_map;
    }

    public static class ActionMapBean {
        private int cmd;
        private List<ActionBean> actions;

        public int getCmd() {
            return cmd;
        }

        public List<ActionBean> getActions() {
            return actions;
        }

        public static class ActionBean {
            private List<KvConfigBean> kv_configs;

            public List<KvConfigBean> getKv_configs() {
                return kv_configs;
            }

            public static class KvConfigBean {
                private String name;
                private int version;
                private List<KeyValueBean> configs;

                public String getName() {
                    return name;
                }

                public int getVersion() {
                    return version;
                }

                public List<KeyValueBean> getConfigs() {
                    return configs;
                }

                public static class KeyValueBean {
                    private String key;
                    private String value;

                    public String getKey() {
                        return key;
                    }

                    public String getValue() {
                        return value;
                    }
                }
            }
        }
    }
}
