/*
 * Read-only model of the config service reply: a list of per-command entries, each holding actions
 * whose kv_configs are named, versioned sets of key/value pairs. Callers walk action_map, match an
 * entry by getCmd, then read its kv_configs and configs. Only the Original getters decode; the
 * plain getters return the stored Base64 text as it is.
 */
package com.baidu.sw.library.basemodule.zeus.protobeans;

import android.util.Base64;

import java.util.List;

/**
 * Response body of the Zeus config service: per command, actions holding named, versioned key/value
 * config sets. getKeyOriginal/getValueOriginal decode the Base64 (NO_WRAP) form.
 */
public class CCResponse {
    /**
     * Null when the reply had no action_map; the getter returns this list itself, not a copy.
     */
    private List<ActionMapBean> action_map;

    public List<ActionMapBean> getAction_map() {
        return action_map;
    }

    public static class ActionMapBean {
        private int cmd;
        private List<ActionsBean> actions;

        public int getCmd() {
            return cmd;
        }

        public List<ActionsBean> getActions() {
            return actions;
        }

        public static class ActionsBean {
            private List<KvConfigsBean> kv_configs;

            public List<KvConfigsBean> getKv_configs() {
                return kv_configs;
            }

            public static class KvConfigsBean {
                private int id;
                private String name;
                private int version;
                private List<ConfigsBean> configs;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public int getVersion() {
                    return version;
                }

                public List<ConfigsBean> getConfigs() {
                    return configs;
                }

                public static class ConfigsBean {
                    private String key;
                    private String value;

                    public String getKey() {
                        return key;
                    }

                    public String getValue() {
                        return value;
                    }

                    public String getKeyOriginal() {
                        // Decodes the Base64 in key and builds the String in the platform default
                        // charset. key must be set, and text that isn't valid Base64 makes
                        // Base64.decode throw IllegalArgumentException.
                        return new String(Base64.decode(key.getBytes(), Base64.NO_WRAP));
                    }

                    public String getValueOriginal() {
                        // Same decoding as getKeyOriginal, applied to value.
                        return new String(Base64.decode(value.getBytes(), Base64.NO_WRAP));
                    }
                }
            }
        }
    }
}
