/*
 * Declares one callback contract for a BLE pen connection. It covers connection lifecycle events
 * (onConnecting, onConnected, onConnectFailed, onDisconnected), pen data (live and offline dots,
 * status, battery, memory) and offline download progress. Beside these sit setters for connection,
 * scan and logging options. An implementer receives events and options through the same object,
 * and the interface itself holds no state and sets no call order.
 */
package ble.callback;

import app.ble.gatt.Dot;
import app.ble.gatt.ElementCode;
import app.ble.gatt.PenStatus;

/**
 * Connection and pen packet callbacks plus setters for connection, scan and logging options.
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
     * Nothing calls the setters; GattClient reports through the on* methods, onConnecting just
     * before it connects.
     */
    void setCompress(boolean compress);

    void setBackground(boolean background);

    void setDebug(boolean debug);

    void setScanning(boolean scanning);

    void setRetry(boolean retry);

    void setAddress(String address);

    void setMtu(int mtu);

    /**
     * Reports through a boolean argument rather than by the call alone, so an implementation must
     * check the value instead of treating the call as success.
     */
    void onOfflineDownloadFinished(boolean finished);

    void setInterval(int minInterval, int maxInterval);

    void setSplitSize(int splitSize);

    void setForeground(boolean foreground);

    void setAutoConnect(boolean autoConnect);

    void setLogEnabled(boolean logEnabled);

    /**
     * Takes a boxed Boolean, unlike setLogEnabled, so null can be passed, and unboxing it without
     * a check throws NullPointerException.
     */
    void setEnabled(Boolean logEnabled);

    void setPackLength(int length);

    void setServiceUuid(String serviceUUID);

    void setNotify(boolean notify);

    void setDelay(long delay);

    void setPriority(int priority);

    void onPenMemory(int memoryUsed);

    void onConnecting();

    void setWindow(int window);

    void onOfflineProgress(int progress);

    void setDelayMs(int delayMs);

    void onLiveDot(Dot dot);

    void setFilter(String filter);

    void setUuid(String uuid);

    void setName(String name);

    void onOfflineDot(Dot dot);

    void setCharacteristicNotify(boolean characteristicNotify);

    void setTimeout(int timeout);

    void setScanConfig(ElementCode scanConfig);

    void onPenStatus(PenStatus status);

    void setPriorityLevel(int priorityLevel);

    void setWakeLock(boolean wakeLock);

    void setVerbose(boolean verbose);

    void setCancelable(boolean cancelable);

    void setQueued(boolean queued);

    void setSecure(boolean secure);

    void onBattery(int level, boolean fromBatteryOrDot);

    void setAutoReconnect(boolean autoReconnect);

    void onOfflineDownloadStarted(boolean started);


}
