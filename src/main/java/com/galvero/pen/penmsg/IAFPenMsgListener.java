/*
 * Receives each PenMsg from the pen connection through one callback.
 */
package com.galvero.pen.penmsg;

public interface IAFPenMsgListener {
    void onReceiveMessage(PenMsg msg);
}
