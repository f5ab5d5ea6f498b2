/*
 * Receives GATT characteristic-write results with their status, and takes a DeviceAddress through
 * a setter named for the descriptor callback.
 */
package ble.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import app.ble.gatt.DeviceAddress;

public interface GattEventListener {

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void setDescriptorCallback(DeviceAddress deviceAddress);
}
