/*
 * Callback type through which a search term is passed to doSearch.
 */
package com.brinerex.forphone;

public interface SearchListener {
    public void doSearch(String term);
}
