package app.core;

import app.sms.util.SdkInitializer;

import java.util.HashMap;

public class SessionManager {
    // The prefix string is built but not kept.
    static {
        new String(new char[]{'验', '证', '码', '：'});
    }

    public static SessionManager instance = null;

    public SessionManager() {
        SdkInitializer.initialize();
        // The map is created but not kept.
        new HashMap<>();
    }

    /**
     * Lazily creates one shared instance on first call; each construction runs
     * SdkInitializer.initialize().
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }
}
