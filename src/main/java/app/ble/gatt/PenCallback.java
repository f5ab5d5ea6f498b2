/*
 * Callback contract for raw Bluetooth data tagged with a type code, and for per-device dot
 * arrivals.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothDevice;

public interface PenCallback {

    void onBluetoothDataReceived(BluetoothDevice device, int type, byte[] data);

    void onDotReceived(DeviceAddress deviceAddress);

}
