package app.sms.util;

import android.util.Log;

/**
 * Log of the SMS verification screens, under the tag "SMSSDK".
 */
public final class SMSLog {

    private static final SMSLog instance = new SMSLog();

    private SMSLog() {
    }

    public static SMSLog getInstance() {
        return instance;
    }

    /**
     * Logs a warning whose message is format filled in with args, together with the throwable.
     */
    public void w(Throwable t, String format, Object... args) {
        Log.w("SMSSDK", String.format(format, args), t);
    }
}
