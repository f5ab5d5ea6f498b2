/*
 * Receives GATT descriptor-write results with their status, plus a setter taking a DeviceAddress,
 * named for the next callback.
 */
package ble.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

import app.ble.gatt.DeviceAddress;

public interface DescriptorCallback {

    void setNextCallback(DeviceAddress deviceAddress);

    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);


}
