/*
 * Static logger that sends a tagged message to Android logcat, filtered by a one-letter level, and
 * appends the same message as a timestamped line to a per-day file under external storage. Every
 * public method funnels into log, which handles logcat and file output independently.
 * Configuration lives in public static fields that callers may change at any time.
 */
package ble.util;

import android.os.Environment;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BleLog {
    public static String tag = "BLELogUtil";

    public static Boolean logEnabled = true;
    public static char logLevel = 'v';
    /**
     * Copied from logEnabled once at class load, so changing logEnabled later does not turn file
     * output on or off.
     */
    public static Boolean writeToFileEnabled = logEnabled;

    public static String logDir = Environment.getExternalStorageDirectory() + "/TQL/";
    public static String logFileName = "log.txt";


    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public static void info(String msg) {
        log(tag, msg, 'i');
    }

    public static void error(String aTag, String sb) {
        log(aTag, sb, 'e');
    }

    public static void info(String aTag, String sb) {
        log(aTag, sb, 'i');
    }

    public static void debug(String aTag, String sb) {
        log(aTag, sb, 'd');
    }

    public static void log(String aTag, String msg, char level) {
        if (logEnabled) {
            if ('e' == level && ('e' == logLevel || 'v' == logLevel)) {
                Log.e(aTag, msg);
            } else if ('w' == level && ('w' == logLevel || 'v' == logLevel)) {
                Log.w(aTag, msg);
            } else if ('d' == level && ('d' == logLevel || 'v' == logLevel)) {
                Log.d(aTag, msg);
            } else if ('i' == level) {
                if ('d' == logLevel || 'v' == logLevel) {
                    Log.i(aTag, msg);
                } else {
                    Log.v(aTag, msg);
                }
            } else {
                Log.v(aTag, msg);
            }
        }

        if (writeToFileEnabled) {
            writeToFile(String.valueOf(level), aTag, msg);
        }
    }

    public static void writeToFile(String logType, String tag, String msg) {
        Date now = new Date();
        String dateTime;
        // SimpleDateFormat is not thread-safe, so each shared formatter is locked while it
        // formats.
        synchronized (dateTimeFormat) {
            dateTime = dateTimeFormat.format(now);
        }
        String fileName;
        synchronized (dateFormat) {
            fileName = dateFormat.format(now) + logFileName;
        }

        String line = dateTime + "    " + logType + "    " + tag + "    " + msg + "\n";

        try {
            FileUtil.writeFile(logDir + fileName, line, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
