package com.lanritix.blepen.format;

import com.lanritix.gson.q;

public class GsonFactory {
    public static q gson = null;

    /**
     * Builds the shared instance on the first call and returns that same instance every time
     * after.
     */
    public static q getGson() {
        if (gson == null) {
            synchronized (GsonFactory.class) {
                if (gson == null)
                    gson = new q();
            }
        }
        return gson;
    }
}
