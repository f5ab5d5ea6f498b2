package ble.callback;

import app.ble.gatt.Dot;
import app.ble.gatt.ElementCode;
import app.ble.gatt.PenStatus;

/**
 * Connection outcome callbacks plus setters for connection, scan and logging options.
 */
public interface BleConnectCallback {

    void onConnectFailed();

    void onConnected();

    void onDisconnected();

    /**
     * Number of offline records held in the pen.
     */
    void onOfflineDataList(int length);

    /**
     * Every setter only records an option. startConnect is the separate call that begins
     * connecting.
     */
    void setCompress(boolean compress);

    void setBackground(boolean background);

    void setDebug(boolean debug);

    void setScanning(boolean scanning);

    void setRetry(boolean retry);

    void setAddress(String address);

    void setMtu(int mtu);

    void setWriteWithResponse(boolean writeWithResponse);

    void setInterval(int minInterval, int maxInterval);

    void setSplitSize(int splitSize);

    void setForeground(boolean foreground);

    void setAutoConnect(boolean autoConnect);

    void setLogEnabled(boolean logEnabled);

    void setEnabled(Boolean logEnabled);

    void setPackLength(int length);

    void setServiceUuid(String serviceUUID);

    void setNotify(boolean notify);

    void setDelay(long delay);

    void setPriority(int priority);

    void setBufferSize(int bufferSize);

    void startConnect();

    void setWindow(int window);

    void setMaxRetries(int maxRetries);

    void setDelayMs(int delayMs);

    void setConfig(Dot config);

    void setFilter(String filter);

    void setUuid(String uuid);

    void setName(String name);

    void applyConfig(Dot config);

    void setCharacteristicNotify(boolean characteristicNotify);

    void setTimeout(int timeout);

    void setScanConfig(ElementCode scanConfig);

    void setRequest(PenStatus request);

    void setPriorityLevel(int priorityLevel);

    void setWakeLock(boolean wakeLock);

    void setVerbose(boolean verbose);

    void setCancelable(boolean cancelable);

    void setQueued(boolean queued);

    void setSecure(boolean secure);

    void setOption(int code, boolean verbose);

    void setAutoReconnect(boolean autoReconnect);

    void setBondRequired(boolean bondRequired);


}
