// Stand-in for the smart pen (a BLE device): the radio link between one phone-side BluetoothGatt
// and a SmartPen. It stands in front of the app's gatt callback, hands every event on to it, shows
// the pen what the phone writes and whether the link is up, and delivers the pen's notifications
// to the app's callback on the main thread, as the Bluetooth stack would.
package stub.pen;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

public class PenGattLink extends BluetoothGattCallback implements SmartPen.Link {

    private final SmartPen pen;
    private final BluetoothGatt gatt;
    private final BluetoothGattCallback appCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean up;

    public PenGattLink(SmartPen pen, BluetoothGatt gatt, BluetoothGattCallback appCallback) {
        this.pen = pen;
        this.gatt = gatt;
        this.appCallback = appCallback;
    }

    @Override
    public void send(byte[] packet) {
        handler.post(() -> {
            if (!pen.notificationsOn()) {
                return;
            }
            pen.notifyCharacteristic.setValue(packet);
            appCallback.onCharacteristicChanged(gatt, pen.notifyCharacteristic, packet);
        });
    }

    /**
     * The pen goes out of reach: a link that is up goes down on both ends.
     */
    public void drop() {
        if (up) {
            onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        up = newState == BluetoothProfile.STATE_CONNECTED;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            pen.connected(this);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            pen.disconnected(this);
        }
        appCallback.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] value = characteristic.getValue();
        appCallback.onCharacteristicWrite(gatt, characteristic, status);
        if (status == BluetoothGatt.GATT_SUCCESS && characteristic.getUuid().equals(pen.writeCharacteristic.getUuid())) {
            pen.onWrite(value);
        }
    }

    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        appCallback.onPhyUpdate(gatt, txPhy, rxPhy, status);
    }

    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        appCallback.onPhyRead(gatt, txPhy, rxPhy, status);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        appCallback.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        appCallback.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        appCallback.onCharacteristicRead(gatt, characteristic, value, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        appCallback.onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        appCallback.onCharacteristicChanged(gatt, characteristic, value);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        appCallback.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] value) {
        appCallback.onDescriptorRead(gatt, descriptor, status, value);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        appCallback.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        appCallback.onReliableWriteCompleted(gatt, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        appCallback.onReadRemoteRssi(gatt, rssi, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        appCallback.onMtuChanged(gatt, mtu, status);
    }

    @Override
    public void onServiceChanged(BluetoothGatt gatt) {
        appCallback.onServiceChanged(gatt);
    }

    @Override
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
        appCallback.onConnectionUpdated(gatt, interval, latency, timeout, status);
    }

    @Override
    public void onSubrateChange(BluetoothGatt gatt, int subrateFactor, int peripheralLatency, int contNum, int timeout, int status) {
        appCallback.onSubrateChange(gatt, subrateFactor, peripheralLatency, contNum, timeout, status);
    }
}
