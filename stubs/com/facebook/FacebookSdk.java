/*
 * Stand-in for the Facebook SDK's FacebookSdk (a sign-in service and the client of Facebook's
 * servers, which can't be reached here). The Graph URL is the system property "graph.url".
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /** Nothing to set up: the stand-in keeps no state beyond the current access token. */
    public static void sdkInitialize(Context applicationContext) {
    }

    static String getGraphUrl() {
        return System.getProperty("graph.url", "http://localhost:8080");
    }
}
