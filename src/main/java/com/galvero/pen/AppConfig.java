package com.galvero.pen;

public class AppConfig {
    /**
     * In test mode the dot count reported while connecting is not taken as the offline count.
     */
    public static boolean isTestMode = false;
}
