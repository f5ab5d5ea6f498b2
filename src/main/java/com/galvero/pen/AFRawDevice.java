package com.galvero.pen;

import com.galvero.structure.AFAGetDots;
import com.galvero.structure.AFDot;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Frames for the pen link, both ways: one code byte, a little-endian 16-bit payload length, then
 * the payload. Outgoing frames are handed to the notify-data delegate, which writes them to the
 * pen; incoming bytes are put together into frames and handed to the AFE callback. Code 127 is a
 * chunk of offline dots: readCnt, readedCnt, totalCnt and a reserved int, then 21 bytes per dot.
 */
public class AFRawDevice {

    public interface IAFECallback {
        void evt(int bCode, byte[] abData);

        void AFEGetDots(int readCnt, int readedCnt, int totalCnt, int reserved, byte[] data);

        void offlineDataDidReceivePenData(AFDot[] dots);
    }

    public interface IAFNotifyDataCallback {
        void NotifyPenData(long id, byte[] bytes, int len);
    }

    public static final int CODE_OFFLINE_DOTS = 127;
    private static final int HEADER = 3;

    private static IAFECallback afeCallback;
    private static IAFNotifyDataCallback notifyDataCallback;
    private static final ByteArrayOutputStream inBuffer = new ByteArrayOutputStream();

    public static void AFSetAFECallback(IAFECallback callback) {
        afeCallback = callback;
    }

    public static void AFSetNotifyDataDelegate(IAFNotifyDataCallback callback) {
        notifyDataCallback = callback;
    }

    /**
     * Sends a command with raw bytes.
     */
    public static void AFDo1(long device, byte[] data, int cmd) {
        send(device, cmd, data);
    }

    /**
     * Sends an action. An offline read (AFAGetDots) carries offset and count; others carry nothing.
     */
    public static void AFDoAction(long device, int action, Object param) {
        byte[] payload = new byte[0];
        if (param instanceof AFAGetDots) {
            AFAGetDots getDots = (AFAGetDots) param;
            payload = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(getDots.offset).putInt(getDots.count).array();
        }
        send(device, action, payload);
    }

    /**
     * Drops bytes of a frame left over from an earlier connection.
     */
    public static synchronized void AFReset() {
        inBuffer.reset();
    }

    /**
     * Takes bytes as they arrive from the pen; every complete frame goes to the AFE callback.
     */
    public static synchronized void AFInput(byte[] bytes) {
        inBuffer.write(bytes, 0, bytes.length);
        byte[] all = inBuffer.toByteArray();
        int pos = 0;
        while (all.length - pos >= HEADER) {
            int len = (all[pos + 1] & 0xff) | ((all[pos + 2] & 0xff) << 8);
            if (all.length - pos - HEADER < len) {
                break;
            }
            int code = all[pos] & 0xff;
            byte[] payload = Arrays.copyOfRange(all, pos + HEADER, pos + HEADER + len);
            pos += HEADER + len;
            dispatch(code, payload);
        }
        inBuffer.reset();
        inBuffer.write(all, pos, all.length - pos);
    }

    private static void dispatch(int code, byte[] payload) {
        IAFECallback callback = afeCallback;
        if (callback == null) {
            return;
        }
        if (code == CODE_OFFLINE_DOTS && payload.length >= 16) {
            ByteBuffer bb = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
            callback.AFEGetDots(bb.getInt(), bb.getInt(), bb.getInt(), bb.getInt(),
                    Arrays.copyOfRange(payload, 16, payload.length));
        }
        callback.evt(code, payload);
    }

    private static void send(long device, int code, byte[] payload) {
        byte[] frame = ByteBuffer.allocate(HEADER + payload.length).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) code).putShort((short) payload.length).put(payload).array();
        IAFNotifyDataCallback callback = notifyDataCallback;
        if (callback != null) {
            callback.NotifyPenData(device, frame, frame.length);
        }
    }
}
