/*
 * Plain holder for shared settings with preset defaults: a wait value, a last-update time and a
 * notification server address, each with a getter and setter. JsonSetting holds one instance.
 */
package com.brinerex.forphone.model;

/**
 * CommonInfo
 */
public class CommonInfo {
    //await send message when close ntf
    private int awaitSend = 15;
    //last update
    private Long lastUpdate = 1457836462781L;
    //server link
    private String serverNtf = "";

    public int getAwaitSend() {
        return awaitSend;
    }

    public void setAwaitSend(int awaitSend) {
        this.awaitSend = awaitSend;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getServerNtf() {
        return serverNtf;
    }

    public void setServerNtf(String serverNtf) {
        this.serverNtf = serverNtf;
    }
}
