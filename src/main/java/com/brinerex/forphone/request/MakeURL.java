/*
 * Supplies a request address; toString returns the same as url().
 */
package com.brinerex.forphone.request;

public abstract class MakeURL {
    public abstract String url();

    @Override
    public String toString() {
        return url();
    }

}
