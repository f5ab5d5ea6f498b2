/*
 * Three GATT notifications: one carries a bare status, and two pair the status with an integer
 * value.
 */
package ble.callback;

import android.bluetooth.BluetoothGatt;

public interface GattStatusListener {

    void onGattStatus(BluetoothGatt gatt, int status);

    void onGattValue(BluetoothGatt gatt, int status, int value);

    void onGattEvent(BluetoothGatt gatt, int status, int value);
}
