// Stand-in for MobSDK (com.mob.sdk:MobSDK, distributed only through Mob's own repository): keeps
// the application context and the user's answer to the privacy policy.
package com.mob;

import android.content.Context;

public final class MobSDK {

    private static Context sContext;
    private static boolean sPolicyGranted;

    private MobSDK() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        sPolicyGranted = granted;
        if (callback != null) {
            callback.onComplete(null);
        }
    }

    public static boolean isPolicyGranted() {
        return sPolicyGranted;
    }
}
