/*
 * Opens a GATT client connection to a Bluetooth device by its MAC address. It returns the
 * BluetoothGatt handle, or logs the step that failed and returns null.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Build;

import ble.util.BleLog;

public class GattConnector {
    public BluetoothGatt connect(Context context, String macAddress, BluetoothGattCallback callback) {
        // getRemoteDevice comes from the default adapter, so a device without a Bluetooth adapter
        // cannot get past this line.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
        if (device == null) {
            BleLog.error("BLEConnect", "Bluetooth connect getRemoteDevice failure");
            return null;
        } else {
            BluetoothGatt gatt;
            int sdkVersion = Build.VERSION.SDK_INT;
            // Only above API 23 (M) is the four-argument overload used; its last argument 2 is the
            // transport value that Android defines as LE. autoConnect is false in both branches,
            // so each call is a direct connection attempt.
            if (sdkVersion > android.os.Build.VERSION_CODES.M) {
                gatt = device.connectGatt(context, false, callback, 2);
            } else {
                gatt = device.connectGatt(context, false, callback);
            }
            if (gatt != null) {
                return gatt;
            }
            BleLog.error("BLEConnect", "Bluetooth connect connectGatt failure");
            return null;
        }
    }
}
