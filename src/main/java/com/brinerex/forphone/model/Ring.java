package com.brinerex.forphone.model;

/**
 * One entry of a server's ringtone list in the server-info file.
 */
public class Ring {
    private String title;
    /**
     * Fields are set only by deserialization; there are no setters.
     */
    private String file;

    public String getTitle() {
        return title;
    }

    public String getFile() {
        return file;
    }
}
