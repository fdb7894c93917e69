// Stands in for ConsentInformation of Google's consent SDK (com.google.ads.consent), a library no
// registry here serves: a small working replacement written from its callers.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation();
        return instance;
    }

    /** Whether the request location is in the EEA or unknown. This stand-in cannot know it, so: unknown. */
    public boolean i() {
        return true;
    }
}
