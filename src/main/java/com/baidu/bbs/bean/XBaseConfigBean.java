/*
 * Holds the parsed XBase config as a tree of plain beans: the top-level object carries five flags,
 * a script string and four nested groups, two of which hold lists of host rules. Nothing here
 * checks or fills in values, so a key missing from the JSON leaves its field at null, false or 0,
 * and a caller must handle a null nested bean or list before reading it.
 */
package com.baidu.bbs.bean;

import java.util.List;

/**
 * The XBase config file (XBaseConfig.data, or the file the host names), read by Gson: field names
 * are the JSON keys. Example:
 * <pre>
 * {"inject_hover_js": "...",
 *  "default_ignore_gpu_blacklist": true,
 *  "gpu_backlist_devices": {"items": ["Model A"]},
 *  "ignore_gpu_blacklist_devices": {"items": ["Model B"]},
 *  "enable_redispatch_touch_event": true, "enable_redispatch_key_event": true, "enable_softkeyboard": false,
 *  "highlight_web_element": {"enableHighlight": true, "highlightColor": "#FF0000", "borderColor": "...",
 *                            "bgColor": "...", "highlightBlurRadius": 1},
 *  "ui_interact_switch": {"defaultEnable": false, "items": [{"host": ["vr.example"], "interactable": true}]},
 *  "user_agent": {"items": [{"host": ["m.example"], "userAgent": "..."}]}}
 * </pre>
 */
public class XBaseConfigBean {
    /**
     * The script text as given in the file; nothing here parses or checks it.
     */
    private String inject_hover_js;
    /**
     * A missing key reads as false here.
     */
    private boolean default_ignore_gpu_blacklist;
    /**
     * The field name is the JSON key as spelled in the file, so renaming the field stops Gson from
     * filling it.
     */
    private GpuBacklistDevicesBean gpu_backlist_devices;
    private IgnoreGpuBlacklistDevicesBean ignore_gpu_blacklist_devices;
    private boolean enable_redispatch_touch_event;
    private boolean enable_redispatch_key_event;
    private boolean enable_softkeyboard;
    /**
     * Null when the file has no highlight_web_element object, so getHighlight_web_element needs a
     * null check.
     */
    private HighlightWebElementBean highlight_web_element;
    private UiInteractSwitchBean ui_interact_switch;
    private UserAgentBean user_agent;

    public String getInject_hover_js() {
        return inject_hover_js;
    }

    public boolean isDefault_ignore_gpu_blacklist() {
        return default_ignore_gpu_blacklist;
    }

    public GpuBacklistDevicesBean getGpu_backlist_devices() {
        return gpu_backlist_devices;
    }

    public IgnoreGpuBlacklistDevicesBean getIgnore_gpu_blacklist_devices() {
        return ignore_gpu_blacklist_devices;
    }

    public boolean isEnable_redispatch_touch_event() {
        return enable_redispatch_touch_event;
    }

    public boolean isEnable_redispatch_key_event() {
        return enable_redispatch_key_event;
    }

    public boolean isEnable_softkeyboard() {
        return enable_softkeyboard;
    }

    public HighlightWebElementBean getHighlight_web_element() {
        return highlight_web_element;
    }

    public UiInteractSwitchBean getUi_interact_switch() {
        return ui_interact_switch;
    }

    public UserAgentBean getUser_agent() {
        return user_agent;
    }

    public static class GpuBacklistDevicesBean {
        private List<String> items;

        public List<String> getItems() {
            return items;
        }
    }

    public static class IgnoreGpuBlacklistDevicesBean {
        private List<String> items;

        public List<String> getItems() {
            return items;
        }
    }

    public static class HighlightWebElementBean {
        private boolean enableHighlight;
        private String highlightColor;
        private String borderColor;
        private String bgColor;
        /**
         * Read as a JSON number into an int; a missing key gives 0.
         */
        private int highlightBlurRadius;

        public boolean isEnableHighlight() {
            return enableHighlight;
        }

        public String getHighlightColor() {
            return highlightColor;
        }

        public String getBorderColor() {
            return borderColor;
        }

        public String getBgColor() {
            return bgColor;
        }

        public int getHighlightBlurRadius() {
            return highlightBlurRadius;
        }
    }

    public static class UiInteractSwitchBean {
        /**
         * The value a lookup falls back to when no item names the host.
         */
        private boolean defaultEnable;
        private List<ItemsBeanX> items;

        public boolean getDefaultEnable() {
            return defaultEnable;
        }

        public List<ItemsBeanX> getItems() {
            return items;
        }

        /**
         * One rule: every host in the host list gets the same interactable value.
         */
        public static class ItemsBeanX {
            private List<String> host;
            private boolean interactable;

            public List<String> getHost() {
                return host;
            }

            public boolean isInteractable() {
                return interactable;
            }
        }
    }

    public static class UserAgentBean {
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        /**
         * One rule: every host in the host list gets the same userAgent string.
         */
        public static class ItemsBean {
            private List<String> host;
            private String userAgent;

            public List<String> getHost() {
                return host;
            }

            public String getUserAgent() {
                return userAgent;
            }
        }
    }
}
