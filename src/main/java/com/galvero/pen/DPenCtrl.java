/*
 * A single shared controller through which the app drives a pen. connect, disconnect and the
 * request methods pass to BTLEAdt and its current ConnectedThread; with no thread, requests are
 * dropped. The package-private onMsg, onDot and onOfflineData bring results back. They tag each
 * dot with the book number and size of the first PaperSize containing its page, smooth live dots
 * when enabled, and forward to whichever listener is set at that moment. setContext has to be
 * called before connect, because connect passes the stored context on.
 */
package com.galvero.pen;

import android.content.Context;

import com.galvero.pen.mod.Point2;
import com.galvero.pen.mod.VectorMath;
import com.galvero.pen.penmsg.IAFPenDotListener;
import com.galvero.pen.penmsg.IAFPenMsgListener;
import com.galvero.pen.penmsg.IAFPenOfflineDataListener;
import com.galvero.pen.penmsg.JsonTag;
import com.galvero.pen.penmsg.PenMsg;
import com.galvero.structure.AFDot;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point to the pen: connects over BLE, sends the requests and hands messages, live dots and
 * offline dots to the listeners. Each dot gets the book number and size of the paper its page
 * belongs to.
 */
public class DPenCtrl {
    /**
     * Created on the first getInstance call; synchronisation keeps concurrent first calls from
     * creating two instances.
     */
    private static DPenCtrl instance;

    /**
     * Dots waiting in the pen memory, as last reported by the pen.
     */
    public int offlineAvailableCnt = 0;

    /**
     * BTLEAdt reports back to this instance through onMsg, onDot and onOfflineData.
     */
    private final BTLEAdt btleAdt = new BTLEAdt(this);
    /**
     * Searched in order, and the first size containing the page wins.
     */
    private final ArrayList<PaperSize> paperSizes = new ArrayList<>();
    private Context context;
    private IAFPenMsgListener listener;
    private IAFPenDotListener dotListener;
    private IAFPenOfflineDataListener offLineDataListener;
    private boolean jitterEnabled = false;
    /**
     * Smoothed position of the stroke being written, null between strokes.
     */
    private ArrayList<Double> lastPoint;

    public static synchronized DPenCtrl getInstance() {
        if (instance == null) {
            instance = new DPenCtrl();
        }
        return instance;
    }

    public void setContext(Context context) {
        // Stores the application context so the controller does not keep an Activity alive.
        this.context = context.getApplicationContext();
    }

    public void setListener(IAFPenMsgListener listener) {
        this.listener = listener;
    }

    public void setDotListener(IAFPenDotListener dotListener) {
        this.dotListener = dotListener;
    }

    public void setOffLineDataListener(IAFPenOfflineDataListener offLineDataListener) {
        this.offLineDataListener = offLineDataListener;
    }

    public void SetPaperSize(List<PaperSize> sizes) {
        paperSizes.clear();
        // Copies the entries, so later changes to the caller's list do not affect the lookup.
        paperSizes.addAll(sizes);
    }

    /**
     * With jitter removal on, each live dot is pulled halfway towards the previous one.
     */
    public void enableJitter(boolean enable) {
        jitterEnabled = enable;
    }

    public int getOfflineAvailableCnt() {
        return offlineAvailableCnt;
    }

    public boolean connect(String address, String name) {
        // Before setContext the context is null, and BTLEAdt.connect returns false.
        return btleAdt.connect(context, address, name);
    }

    public void disconnect() {
        btleAdt.disconnect();
    }

    public void requestAllOfflineData() {
        BTLEAdt.ConnectedThread thread = btleAdt.getConnectedThread();
        if (thread != null) {
            thread.requestAllOfflineData();
        }
    }

    /**
     * The pen answers with message 11.
     */
    public void requestDeleteOfflineData() {
        BTLEAdt.ConnectedThread thread = btleAdt.getConnectedThread();
        if (thread != null) {
            thread.request(new CommProcessor.PKTCMD(9, 105, false));
        }
    }

    /**
     * The pen answers with message 7.
     */
    public void requestBatInfo() {
        BTLEAdt.ConnectedThread thread = btleAdt.getConnectedThread();
        if (thread != null) {
            thread.request(new CommProcessor.PKTCMD(15, 103, true));
        }
    }

    void onMsg(PenMsg msg) {
        // When message 9 lacks the key, the previous count is kept.
        if (msg.getPenMsgType() == 9) {
            offlineAvailableCnt = msg.getContentByJSONObject().optInt(JsonTag.INT_DOTS_MEMORY_OFFSET, offlineAvailableCnt);
        }
        // Each listener is read once into a local, so the object checked for null is the one that
        // is called.
        IAFPenMsgListener l = listener;
        if (l != null) {
            l.onReceiveMessage(msg);
        }
    }

    void onDot(AFDot dot) {
        // A dot whose page is in no PaperSize keeps its book fields unchanged.
        fillPaper(dot);
        if (jitterEnabled) {
            smooth(dot);
        }
        IAFPenDotListener l = dotListener;
        if (l != null) {
            l.onReceiveDot(dot);
        }
    }

    void onOfflineData(OfflineDataPacket packet) {
        // Offline dots get their paper info but are never smoothed.
        for (AFDot dot : packet.dots) {
            fillPaper(dot);
        }
        IAFPenOfflineDataListener l = offLineDataListener;
        if (l != null) {
            l.offlineDataDidReceivePenData(packet.dots, packet.info);
        }
    }

    private void fillPaper(AFDot dot) {
        for (PaperSize size : paperSizes) {
            if (size.contains(dot.page)) {
                dot.book_no = size.bookNum;
                dot.book_width = size.width;
                dot.book_height = size.height;
                return;
            }
        }
    }

    private void smooth(AFDot dot) {
        if (lastPoint != null) {
            // The smoothed result becomes the new reference, so each next dot is pulled towards
            // the smoothed path rather than the raw one.
            lastPoint = VectorMath.scaledVectorTo(lastPoint, new Point2(dot.X, dot.Y), 0.5);
            dot.X = lastPoint.get(0).floatValue();
            dot.Y = lastPoint.get(1).floatValue();
        } else {
            // The first dot of a stroke passes unchanged and starts the reference.
            lastPoint = new ArrayList<>();
            lastPoint.add((double) dot.X);
            lastPoint.add((double) dot.Y);
        }
        // A type-2 dot clears the reference, so the next dot starts a new stroke without being
        // pulled towards this one.
        if (dot.type == 2) {
            lastPoint = null;
        }
    }
}
