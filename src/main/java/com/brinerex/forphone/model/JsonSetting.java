/*
 * Top-level settings object: a list of per-server Settings plus one CommonInfo, with getType
 * giving the Gson type used to read it.
 */
package com.brinerex.forphone.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JsonSetting {
    /**
     * Gson matches JSON keys to field names by default, so this field reads a key spelled
     * ServerInfo.
     */
    private List<Settings> ServerInfo;
    private CommonInfo commonInfo;

    public List<Settings> getServerInfo() {
        return ServerInfo;
    }

    public void setServerInfo(List<Settings> serverInfo) {
        ServerInfo = serverInfo;
    }

    public CommonInfo getCommonInfo() {
        return commonInfo;
    }

    public void setCommonInfo(CommonInfo commonInfo) {
        this.commonInfo = commonInfo;
    }

    /**
     * The anonymous TypeToken subclass keeps the generic type information for Gson.
     */
    public static Type getType() {
        return new TypeToken<JsonSetting>() {}.getType();
    }
}
