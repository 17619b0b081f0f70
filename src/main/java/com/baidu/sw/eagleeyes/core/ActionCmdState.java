/*
 * Base for one recognized command's state: a type code, a timestamp, an x/y/z position and extra
 * named numeric parameters. Subclasses set cmdtype in their constructor and build clone from a
 * fresh instance filled by dump.
 */
package com.baidu.sw.eagleeyes.core;

import java.util.HashMap;
import java.util.Map;

public abstract class ActionCmdState {

    public int cmdtype = ActionCmdType.ACTION_COMMAND_TYPE_NONE;
    public long time;
    public double x;
    public double y;
    public double z;
    private Map<String, Double> params = new HashMap<String, Double>();

    @Override
    public abstract ActionCmdState clone();

    public abstract void reset();

    /**
     * Clears everything except cmdtype, so a reset state keeps its command kind.
     */
    public void resetParams() {
        time = 0;
        x = 0;
        y = 0;
        z = 0;
        params.clear();
    }

    public double getParam(String name) {
        return params.get(name);
    }

    public void setParam(String name, double val) {
        params.put(name, val);
    }

    /**
     * dst ends up with its own map holding copies of these entries, not a shared map.
     */
    public void dump(ActionCmdState dst) {
        if (dst != null) {
            dst.cmdtype = this.cmdtype;
            dst.time = this.time;
            dst.x = this.x;
            dst.y = this.y;
            dst.z = this.z;
            dst.params.clear();
            dst.params.putAll(this.params);
        }
    }

}
