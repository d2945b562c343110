/*
 * Describes one server entry: main, notification and storage addresses, a country and a list of
 * Ring requests, with isDefault true unless changed. getServerNtf falls back to the main server
 * address when no notification address is set.
 */
package com.brinerex.forphone.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings
 */
public class Settings {
    //default server
    private boolean isDefault = true;
    //node server
    private String server;
    //node server to send message
    private String serverNtf;
    //node server save store files
    private String storage;
    //default country
    private String country;
    //default request for list ringtone
    private List<Ring> ringtones = new ArrayList<Ring>();

    /**
     * isDefault stays true and the ringtone list starts empty.
     */
    public Settings(String server, String serverNtf, String storage, String country) {
        this.country = country;
        this.server = server;
        this.serverNtf = serverNtf;
        this.storage = storage;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getStorage() {
        return storage;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public List<Ring> getRingtones() {
        return ringtones;
    }

    public void setRingtones(List<Ring> ringtones) {
        // Replaces the list reference rather than copying its items.
        this.ringtones = ringtones;
    }

    public String getServerNtf() {
        // A null or empty value is replaced with server and stored, so later reads return that
        // address even if server changes afterwards.
        if(serverNtf == null || serverNtf.isEmpty()) {
            serverNtf = server;
        }
        return serverNtf;
    }

    public void setServerNtf(String serverNtf) {
        this.serverNtf = serverNtf;
    }
}
