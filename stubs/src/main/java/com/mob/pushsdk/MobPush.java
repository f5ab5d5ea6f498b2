// Stand-in for MobPush (com.mob.sdk, Mob's own repository). There is no push service here: the
// registration id is generated once per run and stays the same for that run.
package com.mob.pushsdk;

import java.util.UUID;

public final class MobPush {

    private static String sRegistrationId;

    private MobPush() {
    }

    public static synchronized void getRegistrationId(MobPushCallback<String> callback) {
        if (sRegistrationId == null) {
            sRegistrationId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onCallback(sRegistrationId);
    }
}
