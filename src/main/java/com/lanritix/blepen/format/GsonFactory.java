/*
 * Lazily builds one shared Gson on the first getGson call, using a check, a lock on the class and
 * a second check.
 */
package com.lanritix.blepen.format;

import com.google.gson.Gson;

public class GsonFactory {
    public static Gson gson = null;

    public static Gson getGson() {
        if (gson == null) {
            synchronized (GsonFactory.class) {
                if (gson == null)
                    gson = new Gson();
            }
        }
        return gson;
    }
}
