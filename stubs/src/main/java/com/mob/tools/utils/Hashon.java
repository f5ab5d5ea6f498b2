// Stand-in for MobTools' Hashon (com.mob.sdk, Mob's own repository): JSON conversion, handed on to Gson.
package com.mob.tools.utils;

import com.google.gson.Gson;

public class Hashon {

    private final Gson gson = new Gson();

    /** The object's fields as a JSON string. */
    public String fromObject(Object object) {
        return gson.toJson(object);
    }
}
