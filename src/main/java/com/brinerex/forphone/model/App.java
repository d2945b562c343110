package com.brinerex.forphone.model;

import com.brinerex.forphone.request.URLBuilder;

/**
 * One app of the more-apps list; images is its icon's path on the storage host.
 */
public class App {
    private String id;
    private String name;
    private String url;
    private String images;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Plain concatenation: any separator must come from the storage prefix or from images.
     */
    public String getUrlImg() {
        return URLBuilder.getInstance().getStorage() + images;
    }
}
