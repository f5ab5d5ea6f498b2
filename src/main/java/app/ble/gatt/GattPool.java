/*
 * Keeps open GATT connections in a map keyed by a caller-chosen string. Each entry holds the
 * connection's PenStatus and the time it was last stored. putGatt writes an entry, and getGatt and
 * getInfo put the found entry back, so every successful lookup renews its timestamp.
 * disconnectGatt only disconnects, while closeGatt disconnects, closes, clears the service cache
 * and drops the entry. Map-changing and lookup methods are synchronized on the pool; hasGatt and
 * refreshGatt are not.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.util.Log;

import ble.util.BleLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GattPool {
    /**
     * One pooled connection: the handle, its pen status and the System.currentTimeMillis value at
     * which putGatt last wrote it.
     */
    public class GattEntry {
        public BluetoothGatt gatt;
        public PenStatus info;
        public long timestamp;

        public GattEntry(BluetoothGatt gatt, PenStatus info, long timestamp) {
            this.gatt = gatt;
            this.info = info;
            this.timestamp = timestamp;
        }
    }

    /**
     * A put with an existing key replaces the earlier GattEntry rather than adding a second one.
     */
    public Map<String, GattEntry> gattMap = new HashMap<>();
    public boolean cleanupEnabled = false;
    /**
     * Age limit in milliseconds, set to 20000 (20 s) by the constructor.
     */
    public int timeoutMillis;

    public GattPool() {
        new Handler();
        this.timeoutMillis = 20000;
        new Runnable() {
            @Override
            public void run() {
                List<String> list = new ArrayList<>();
                Set<String> keys = gattMap.keySet();
                List<String> copyList = list;
                for (String address : keys) {
                    copyList.add(address);
                }
                for (String address : copyList) {
                    long currentTime = System.currentTimeMillis();
                    GattEntry entry = gattMap.get(address);
                    if (currentTime - entry.timestamp > timeoutMillis) {
                        if (cleanupEnabled) {
                            disconnectGatt(address);
                        }
                    }
                }
                init();
            }
        };
        init();
    }

    public final void init() {
    }

    /**
     * Removing a key that is not present does nothing.
     */
    public synchronized void removeGatt(String str) {
        if (hasGatt(str)) {
            gattMap.remove(str);
        }
    }

    public boolean hasGatt(String str) {
        return gattMap.containsKey(str);
    }

    /**
     * A fresh GattEntry and timestamp are created on every call, so putting the same gatt and info
     * again keeps them but resets the entry's age.
     */
    public synchronized void putGatt(String token, BluetoothGatt gatt, PenStatus info) {
        GattEntry entry = new GattEntry(gatt, info, System.currentTimeMillis());
        this.gattMap.put(token, entry);
    }

    /**
     * The handle stays in the map and is not closed, so getGatt still returns it afterwards; an
     * unknown key only logs.
     */
    public synchronized void disconnectGatt(String str) {
        BleLog.error("BLEBluetoothGattPool", "disconnectGatt:" + str);
        BluetoothGatt gatt = getGatt(str);
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public synchronized BluetoothGatt getGatt(String str) {
        BluetoothGatt result = null;
        if (hasGatt(str)) {
            GattEntry entry = gattMap.get(str);
            // Putting the same gatt and info back renews the timestamp; because put stores a new
            // GattEntry, the entry is read again afterwards. An absent key gives null.
            putGatt(str, entry.gatt, entry.info);
            entry = gattMap.get(str);
            result = entry.gatt;
        }
        return result;
    }

    public synchronized PenStatus getInfo(String str) {
        PenStatus info = null;
        if (hasGatt(str)) {
            GattEntry entry = gattMap.get(str);
            // Same timestamp renewal as getGatt, so reading the status also counts as use of the
            // connection.
            putGatt(str, entry.gatt, entry.info);
            entry = gattMap.get(str);
            info = entry.info;
        }
        return info;
    }

    /**
     * Steps run in order: disconnect, close to release the client, clear the cached services, then
     * remove the entry. The entry is removed even when no handle was stored under the key.
     */
    public synchronized void closeGatt(String str) {
        BleLog.error("BLEBluetoothGattPool", "closeGatt:" + str);
        BluetoothGatt gatt = getGatt(str);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            refreshGatt(gatt);
        }
        removeGatt(str);
    }

    // Calls the hidden BluetoothGatt.refresh() to clear the cached services
    public final void refreshGatt(BluetoothGatt gatt) {
        try {
            Log.i("BLEBluetoothGattPool", "BLUEPOOL refresh");
            // Any exception from looking up or invoking refresh is caught and printed, so a
            // missing or inaccessible method leaves the cache as it was instead of failing
            // closeGatt.
            Method refreshMethod = BluetoothGatt.class.getMethod("refresh", new Class[0]);
            if (refreshMethod != null) {
                refreshMethod.setAccessible(true);
                refreshMethod.invoke(gatt, new Object[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
