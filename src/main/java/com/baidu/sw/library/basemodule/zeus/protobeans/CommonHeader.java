/*
 * Holds the header fields sent with each HTTP CC message as plain mutable properties with getters
 * and setters. Guid and session are stored in Base64 form with NO_WRAP, so the stored text has no
 * line breaks. The ...Original accessors convert between that stored form and raw text, so callers
 * holding raw values should use them rather than the plain setters. Numeric fields start at zero
 * and strings at null until set.
 */
package com.baidu.sw.library.basemodule.zeus.protobeans;

import android.util.Base64;

/**
 * Header in HTTP CC.
 */
public class CommonHeader {
    private int serviceid;
    private int protover;
    private int seq;
    /**
     * Holds Base64 text when written through setGuidOriginal; setGuid stores whatever it is given
     * unchanged.
     */
    private String guid;
    private long softver;
    /**
     * Follows the same rule as guid: setSessionOriginal encodes, while setSession stores its
     * argument as given.
     */
    private String session;
    private int softid;
    private int errcode;
    private int os_major;
    private int os_minor;
    private int supply_id;
    private int custom_id;

    /**
     * Get service id.
     * @return  Service id.
     */
    public int getServiceid() {
        return serviceid;
    }

    /**
     * Set service id.
     * @param serviceid Service id.
     */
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

    /**
     * Get guid, not Base64-encoded.
     * @return Guid original.
     */
    public String getGuidOriginal() {
        // Decodes the stored value and builds the String with the platform default charset. Guid
        // must be set, since getBytes on null throws NullPointerException, and text that is not
        // valid Base64 makes decode throw IllegalArgumentException.
        return new String(Base64.decode(guid.getBytes(), Base64.NO_WRAP));
    }

    /**
     * Set guid which will be Base64-encoded.
     * @param guidOriginal Guid original.
     */
    public void setGuidOriginal(String guidOriginal) {
        // Encodes the raw bytes without line breaks, so for example "ab" is stored as "YWI="; a
        // null argument throws NullPointerException.
        setGuid(Base64.encodeToString(guidOriginal.getBytes(), Base64.NO_WRAP));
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

    /**
     * Get session, not Base64-encoded.
     * @return Session original.
     */
    public String getSessionOriginal() {
        // Works like getGuidOriginal, so session must be set and must hold valid Base64.
        return new String(Base64.decode(session.getBytes(), Base64.NO_WRAP));
    }

    /**
     * Set session which will be Base64-encoded.
     * @param sessionOriginal Session original.
     */
    public void setSessionOriginal(String sessionOriginal) {
        // Encodes like setGuidOriginal and stores through setSession, so getSession then returns
        // the encoded form.
        setSession(Base64.encodeToString(sessionOriginal.getBytes(), Base64.NO_WRAP));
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
