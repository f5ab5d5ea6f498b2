// Stand-in for SMSSDK (Mob's own repository). No SMS is sent here: a code request issues a random
// 6-digit code for the phone number, logs it and keeps it (getIssuedCode reads it), and a code
// check passes only with the code issued for that number. Results reach the registered handlers
// on the main thread.
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final String TAG = "SMSSDK";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<>();
    private static final Map<String, String> ISSUED_CODES = new ConcurrentHashMap<>();

    private SMSSDK() {
    }

    public static void registerEventHandler(EventHandler handler) {
        HANDLERS.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        HANDLERS.remove(handler);
    }

    /** Issues a new code for the number; an earlier one for it stops being valid. */
    public static void getVerificationCode(String tempCode, String country, String phone) {
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        ISSUED_CODES.put(country + phone, code);
        Log.i(TAG, "verification code for +" + country + " " + phone + ": " + code);
        dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, false);
    }

    /** The code last issued for the number and not yet used, or null. */
    public static String getIssuedCode(String country, String phone) {
        return ISSUED_CODES.get(country + phone);
    }

    /** Passes once with the code issued for the number; the code is used up by a pass. */
    public static void submitVerificationCode(String country, String phone, String code) {
        String issued = ISSUED_CODES.get(country + phone);
        if (issued != null && issued.equals(code)) {
            ISSUED_CODES.remove(country + phone);
            HashMap<String, Object> data = new HashMap<>();
            data.put("country", country);
            data.put("phone", phone);
            dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code"));
        }
    }

    private static void dispatch(int event, int result, Object data) {
        MAIN.post(() -> {
            for (EventHandler handler : HANDLERS) {
                handler.afterEvent(event, result, data);
            }
        });
    }
}
