package com.ellelor.communication.base.wifi;

import com.ellelor.communication.utils.IDPS;

/** A Wi-Fi scale (HS5) found by the UDP search: its mac, IP and reported identity. */
public class Hs5Device {
    /**
     * Only setters: the fields are filled one by one from a search reply.
     */
    private String mac;
    private String ip;
    private IDPS idps;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIdps(IDPS idps) {
        this.idps = idps;
    }
}
