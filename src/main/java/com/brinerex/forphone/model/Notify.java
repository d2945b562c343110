package com.brinerex.forphone.model;

/**
 * One notification from the server; objectId is "keysearch:<words>" or "moreapp:<package>".
 */
public class Notify {
    private String id;
    private String name;
    private String description;
    private String objectId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returned as received. No check of its format is made here.
     */
    public String getObjectId() {
        return objectId;
    }
}
