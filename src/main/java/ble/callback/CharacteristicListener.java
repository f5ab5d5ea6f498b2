/*
 * Single callback that receives a GATT characteristic whose value has changed.
 */
package ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public interface CharacteristicListener {

    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);
}
