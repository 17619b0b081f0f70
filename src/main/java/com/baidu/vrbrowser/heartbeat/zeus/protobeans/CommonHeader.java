/*
 * Holds the header fields sent with each request and read back from replies. Gson maps each field
 * name straight to a JSON key, so renaming a field changes the wire format. ZeusService.init fills
 * one shared instance; softid and supply_id are set only when manifest metadata exists.
 */
package com.baidu.vrbrowser.heartbeat.zeus.protobeans;

public class CommonHeader {
    private int serviceid;
    private int protover;
    /**
     * ZeusService sets this to 1 once and never changes it, so every request carries the same
     * value.
     */
    private int seq;
    private String guid;
    private long softver;
    private String session;
    private int softid;
    private int errcode;
    private int os_major;
    /**
     * 0 on devices below API level M, otherwise the preview SDK number.
     */
    private int os_minor;
    private int supply_id;
    private int custom_id;
    public int getServiceid() {
        return serviceid;
    }

    public void setServiceid(int serviceid) {
        this.serviceid = serviceid;
    }

    public int getProtover() {
        return protover;
    }

    public void setProtover(int protover) {
        this.protover = protover;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public long getSoftver() {
        return softver;
    }

    public void setSoftver(long softver) {
        this.softver = softver;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getSoftid() {
        return softid;
    }

    public void setSoftid(int softid) {
        this.softid = softid;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public int getOs_major() {
        return os_major;
    }

    public void setOs_major(int os_major) {
        this.os_major = os_major;
    }

    public int getOs_minor() {
        return os_minor;
    }

    public void setOs_minor(int os_minor) {
        this.os_minor = os_minor;
    }

    public int getSupply_id() {
        return supply_id;
    }

    public void setSupply_id(int supply_id) {
        this.supply_id = supply_id;
    }

    public int getCustom_id() {
        return custom_id;
    }

    public void setCustom_id(int custom_id) {
        this.custom_id = custom_id;
    }
}
