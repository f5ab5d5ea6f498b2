package com.galvero.pen;

/**
 * What a pen processor reports back to the connection it belongs to.
 */
public interface IAFConnectionHandle {
    ConnectedPenInfo getConnected();

    void onOTASizeReceived(int size);

    void onOTAWriteUpdate(short index, boolean ok);

    void onStartUpdateFW(boolean ok);

    void onUpdateFWProgress(byte progress);
}
