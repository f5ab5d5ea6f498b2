package app.sms.util;

import app.permission.PermissionManager;

/**
 * Sets up the SMS verification service; later calls find it set up and do nothing.
 */
public final class SdkInitializer {

    private SdkInitializer() {
    }

    public static void initialize() {
        PermissionManager.initialize();
    }
}
