package com.brinerex.forphone;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean( "false" );
}
