/*
 * Checks once what Bluetooth support the device has and hands the result back as a holder whose
 * public errorCode callers read; the holder does nothing beyond carrying that code.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the device offers for the pen: errorCode is 30001 without Bluetooth, 30002 without Bluetooth
 * Low Energy, and 0 when pens can be used.
 */
public class BluetoothCloseDialog {
    public static final int NO_ERROR = 0;
    public static final int ERROR_NO_BLUETOOTH = 30001;
    public static final int ERROR_NO_BLE = 30002;

    public int errorCode;

    public BluetoothCloseDialog(int errorCode) {
        this.errorCode = errorCode;
    }

    public static BluetoothCloseDialog create(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing BluetoothManager counts the same as a missing adapter.
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            return new BluetoothCloseDialog(ERROR_NO_BLUETOOTH);
        }
        // Checked only once an adapter exists, so a device lacking both reports 30001.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return new BluetoothCloseDialog(ERROR_NO_BLE);
        }
        return new BluetoothCloseDialog(NO_ERROR);
    }
}
