// Stand-in for FastBle (com.clj.fastble:FastBleLib, not served by any registry here): scanning,
// connecting, notifications and writes for Bluetooth LE devices, done over Android's own
// BluetoothAdapter, BluetoothLeScanner and BluetoothGatt. Every callback reaches the caller on the
// main thread, and all connection state is kept there. Only the members the app calls.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {

    private static final String TAG = "FastBle";
    /** Client characteristic configuration descriptor, written to switch notifications on. */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Without a larger MTU one write carries at most 20 bytes. */
    private static final int SPLIT_WRITE_NUM = 20;
    /**
     * The scan time is fixed here, while FastBle takes it from the scan rule given to
     * initScanRule, 10 seconds by default.
     */
    private static final long SCAN_TIMEOUT = 10000;

    private static BleManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Application context;
    private BluetoothAdapter bluetoothAdapter;
    private boolean enableLog;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000;
    private long operateTimeout = 5000;

    private BleScanState scanState = BleScanState.STATE_IDLE;
    private BleScanCallback bleScanCallback;
    private final Map<String, BleDevice> scanResults = new LinkedHashMap<>();
    private final Runnable scanTimeout = this::cancelScan;
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            handler.post(() -> onDeviceFound(device));
        }

        @Override
        public void onScanFailed(int errorCode) {
            handler.post(BleManager.this::cancelScan);
        }
    };

    /** Connections by address, connecting or connected, in the order they were started. */
    private final Map<String, Connection> connections = new LinkedHashMap<>();

    public static BleManager getInstance() {
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        context = application;
        BluetoothManager bluetoothManager =
                (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }

    public BleManager enableLog(boolean enable) {
        enableLog = enable;
        return this;
    }

    /**
     * A connect that fails is tried again up to count times, interval milliseconds apart.
     */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = Math.max(count, 0);
        reConnectInterval = Math.max(interval, 0);
        return this;
    }

    /**
     * Time for link plus service discovery before a connect counts as failed.
     */
    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    /**
     * Time a notify or write may wait for the device's answer.
     */
    public BleManager setOperateTimeout(int time) {
        operateTimeout = time;
        return this;
    }

    public boolean isSupportBle() {
        return context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void enableBluetooth() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.enable();
        }
    }

    public void disableBluetooth() {
        if (isBlueEnable()) {
            bluetoothAdapter.disable();
        }
    }

    // ---------------------------------------------------------------- scan

    /**
     * Scans for SCAN_TIMEOUT ms. Each device is reported once; the end, or cancelScan, reports
     * all of them. A scan already running, or Bluetooth off, gives onScanStarted(false).
     */
    public void scan(BleScanCallback callback) {
        runOnMain(() -> {
            BluetoothLeScanner scanner = isBlueEnable() ? bluetoothAdapter.getBluetoothLeScanner() : null;
            if (scanState == BleScanState.STATE_SCANNING || scanner == null) {
                callback.onScanStarted(false);
                return;
            }
            bleScanCallback = callback;
            scanResults.clear();
            scanState = BleScanState.STATE_SCANNING;
            callback.onScanStarted(true);
            scanner.startScan(scanCallback);
            handler.postDelayed(scanTimeout, SCAN_TIMEOUT);
        });
    }

    private void onDeviceFound(BluetoothDevice device) {
        if (scanState != BleScanState.STATE_SCANNING || scanResults.containsKey(device.getAddress())) {
            return;
        }
        BleDevice bleDevice = new BleDevice(device);
        scanResults.put(device.getAddress(), bleDevice);
        bleScanCallback.onScanning(bleDevice);
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    public void cancelScan() {
        runOnMain(() -> {
            if (scanState != BleScanState.STATE_SCANNING) {
                return;
            }
            handler.removeCallbacks(scanTimeout);
            BluetoothLeScanner scanner = isBlueEnable() ? bluetoothAdapter.getBluetoothLeScanner() : null;
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
            scanState = BleScanState.STATE_IDLE;
            bleScanCallback.onScanFinished(new ArrayList<>(scanResults.values()));
        });
    }

    // ---------------------------------------------------------------- connect

    /**
     * Connects to the device with this address; the outcome comes to callback. Returns the new
     * BluetoothGatt, or null when Bluetooth is off or no connect could start.
     */
    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        if (bluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            log("connect: no adapter or bad address " + mac);
            return null;
        }
        BleDevice bleDevice = new BleDevice(bluetoothAdapter.getRemoteDevice(mac));
        Connection old = connections.remove(mac);
        if (old != null) {
            old.close();
        }
        Connection connection = new Connection(bleDevice, callback);
        callback.onStartConnect();
        if (!isBlueEnable()) {
            handler.post(() -> callback.onConnectFail(bleDevice, new BleException("Bluetooth not enable!")));
            return null;
        }
        connections.put(mac, connection);
        return connection.open();
    }

    public void disconnect(BleDevice bleDevice) {
        runOnMain(() -> {
            Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
            if (connection != null) {
                connection.disconnect();
            }
        });
    }

    public void disconnectAllDevice() {
        runOnMain(() -> {
            for (Connection connection : new ArrayList<>(connections.values())) {
                connection.disconnect();
            }
        });
    }

    /**
     * Stops the scan and closes every connection without reporting them.
     */
    public void destroy() {
        runOnMain(() -> {
            cancelScan();
            for (Connection connection : connections.values()) {
                connection.close();
            }
            connections.clear();
        });
    }

    /**
     * Connected devices, oldest connection first.
     */
    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> devices = new ArrayList<>();
        for (Connection connection : new ArrayList<>(connections.values())) {
            if (connection.connected) {
                devices.add(connection.bleDevice);
            }
        }
        return devices;
    }

    public boolean isConnected(BleDevice bleDevice) {
        return bleDevice != null && isConnected(bleDevice.getMac());
    }

    public boolean isConnected(String mac) {
        Connection connection = connections.get(mac);
        return connection != null && connection.connected;
    }

    // ---------------------------------------------------------------- notify / write

    /**
     * Switches notifications of the characteristic on (locally and through its configuration
     * descriptor); every value it then notifies goes to callback.onCharacteristicChanged.
     */
    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        runOnMain(() -> {
            Connection connection = connectedOrNull(bleDevice);
            if (connection == null) {
                callback.onNotifyFailure(new BleException("This device not connect!"));
                return;
            }
            BluetoothGattCharacteristic characteristic = connection.find(uuidService, uuidNotify);
            if (characteristic == null
                    || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                callback.onNotifyFailure(new BleException("this characteristic not support notify!"));
                return;
            }
            connection.enableNotify(characteristic, callback);
        });
    }

    /**
     * Writes data in packets of SPLIT_WRITE_NUM bytes, one after the other; writes to the same
     * device queue up behind each other.
     */
    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        runOnMain(() -> {
            Connection connection = connectedOrNull(bleDevice);
            if (connection == null) {
                callback.onWriteFailure(new BleException("This device not connect!"));
                return;
            }
            BluetoothGattCharacteristic characteristic = connection.find(uuidService, uuidWrite);
            if (characteristic == null || (characteristic.getProperties()
                    & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
                callback.onWriteFailure(new BleException("this characteristic not support write!"));
                return;
            }
            if (data == null || data.length == 0) {
                callback.onWriteFailure(new BleException("the data to be written is empty"));
                return;
            }
            List<byte[]> packets = new ArrayList<>();
            // The packet size is fixed at 20 bytes here, while FastBle lets setSplitWriteNum
            // change it, with 20 as the default.
            for (int i = 0; i < data.length; i += SPLIT_WRITE_NUM) {
                packets.add(Arrays.copyOfRange(data, i, Math.min(i + SPLIT_WRITE_NUM, data.length)));
            }
            connection.queueWrite(new WriteTask(characteristic, packets, callback));
        });
    }

    private Connection connectedOrNull(BleDevice bleDevice) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        return connection != null && connection.connected ? connection : null;
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    private void log(String msg) {
        if (enableLog) {
            Log.i(TAG, msg);
        }
    }

    private static class WriteTask {
        final BluetoothGattCharacteristic characteristic;
        final List<byte[]> packets;
        final BleWriteCallback callback;
        int index;

        WriteTask(BluetoothGattCharacteristic characteristic, List<byte[]> packets, BleWriteCallback callback) {
            this.characteristic = characteristic;
            this.packets = packets;
            this.callback = callback;
        }
    }

    /**
     * One device's GATT link. The gatt callbacks come on a Bluetooth thread (or from inside the
     * call that caused them) and are handed on to the main thread.
     */
    private class Connection extends BluetoothGattCallback {
        final BleDevice bleDevice;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        boolean connected;
        boolean closed;
        boolean activeDisconnect;
        int retries;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final Map<UUID, Runnable> pendingNotify = new HashMap<>();
        final LinkedList<WriteTask> writes = new LinkedList<>();
        final Runnable connectTimeout = () -> connectFailed("Timeout Exception Occurred!");
        final Runnable writeTimeout = () -> finishWrite(false, "Timeout Exception Occurred!");

        Connection(BleDevice bleDevice, BleGattCallback callback) {
            this.bleDevice = bleDevice;
            this.callback = callback;
        }

        BluetoothGatt open() {
            log("connect " + bleDevice.getMac());
            closed = false;
            gatt = bleDevice.getDevice().connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
            handler.postDelayed(connectTimeout, connectOverTime);
            return gatt;
        }

        private boolean isCurrent(BluetoothGatt from) {
            return !closed && from == gatt;
        }

        private void connectFailed(String description) {
            handler.removeCallbacks(connectTimeout);
            close();
            if (retries < reConnectCount) {
                retries++;
                handler.postDelayed(() -> {
                    if (connections.get(bleDevice.getMac()) == this) {
                        open();
                    }
                }, reConnectInterval);
                return;
            }
            connections.remove(bleDevice.getMac());
            callback.onConnectFail(bleDevice, new BleException(description));
        }

        void close() {
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(writeTimeout);
            for (Runnable timeout : pendingNotify.values()) {
                handler.removeCallbacks(timeout);
            }
            closed = true;
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }

        void disconnect() {
            activeDisconnect = true;
            if (connected) {
                // The link reports the drop through onConnectionStateChange.
                gatt.disconnect();
                return;
            }
            close();
            connections.remove(bleDevice.getMac());
            callback.onDisConnected(true, bleDevice, gatt, BluetoothGatt.GATT_SUCCESS);
        }

        private void onDisconnected(int status) {
            connected = false;
            close();
            if (connections.get(bleDevice.getMac()) == this) {
                connections.remove(bleDevice.getMac());
            }
            for (WriteTask task : writes) {
                task.callback.onWriteFailure(new BleException("device disconnected"));
            }
            writes.clear();
            log("disconnected " + bleDevice.getMac() + " status " + status);
            callback.onDisConnected(activeDisconnect, bleDevice, gatt, status);
        }

        BluetoothGattCharacteristic find(String uuidService, String uuidCharacteristic) {
            BluetoothGattService service = gatt.getService(UUID.fromString(uuidService));
            return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
        }

        void enableNotify(BluetoothGattCharacteristic characteristic, BleNotifyCallback notifyCallback) {
            UUID uuid = characteristic.getUuid();
            if (!gatt.setCharacteristicNotification(characteristic, true)) {
                notifyCallback.onNotifyFailure(new BleException("gatt setCharacteristicNotification fail"));
                return;
            }
            notifyCallbacks.put(uuid, notifyCallback);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor == null) {
                notifyCallback.onNotifySuccess();
                return;
            }
            Runnable timeout = () -> finishNotify(uuid, false, "Timeout Exception Occurred!");
            pendingNotify.put(uuid, timeout);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(descriptor)) {
                finishNotify(uuid, false, "gatt writeDescriptor fail");
                return;
            }
            handler.postDelayed(timeout, operateTimeout);
        }

        private void finishNotify(UUID uuid, boolean success, String description) {
            Runnable timeout = pendingNotify.remove(uuid);
            if (timeout == null) {
                return;
            }
            handler.removeCallbacks(timeout);
            BleNotifyCallback notifyCallback = notifyCallbacks.get(uuid);
            if (success) {
                notifyCallback.onNotifySuccess();
            } else {
                notifyCallbacks.remove(uuid);
                notifyCallback.onNotifyFailure(new BleException(description));
            }
        }

        void queueWrite(WriteTask task) {
            writes.add(task);
            if (writes.size() == 1) {
                writeNext();
            }
        }

        private void writeNext() {
            WriteTask task = writes.peek();
            if (task == null) {
                return;
            }
            task.characteristic.setValue(task.packets.get(task.index));
            if (!gatt.writeCharacteristic(task.characteristic)) {
                finishWrite(false, "gatt writeCharacteristic fail");
                return;
            }
            handler.postDelayed(writeTimeout, operateTimeout);
        }

        private void finishWrite(boolean success, String description) {
            handler.removeCallbacks(writeTimeout);
            WriteTask task = writes.peek();
            if (task == null) {
                return;
            }
            if (success) {
                task.index++;
                task.callback.onWriteSuccess(task.index, task.packets.size(), task.packets.get(task.index - 1));
                if (task.index < task.packets.size()) {
                    writeNext();
                    return;
                }
            } else {
                task.callback.onWriteFailure(new BleException(description));
            }
            writes.poll();
            writeNext();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt from, int status, int newState) {
            handler.post(() -> {
                if (!isCurrent(from)) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!from.discoverServices()) {
                        connectFailed("Gatt discoverServices fail");
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connected || activeDisconnect) {
                        onDisconnected(status);
                    } else {
                        connectFailed("Gatt Exception Occurred! status " + status);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt from, int status) {
            handler.post(() -> {
                if (!isCurrent(from) || connected) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    connectFailed("Gatt discoverServices fail, status " + status);
                    return;
                }
                handler.removeCallbacks(connectTimeout);
                connected = true;
                log("connected " + bleDevice.getMac());
                callback.onConnectSuccess(bleDevice, from, status);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt from, BluetoothGattDescriptor descriptor, int status) {
            UUID uuid = descriptor.getCharacteristic().getUuid();
            handler.post(() -> {
                if (isCurrent(from)) {
                    finishNotify(uuid, status == BluetoothGatt.GATT_SUCCESS,
                            "Gatt write descriptor fail, status " + status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt from, BluetoothGattCharacteristic characteristic, int status) {
            UUID uuid = characteristic.getUuid();
            handler.post(() -> {
                WriteTask task = writes.peek();
                if (isCurrent(from) && task != null && task.characteristic.getUuid().equals(uuid)) {
                    finishWrite(status == BluetoothGatt.GATT_SUCCESS, "Gatt write fail, status " + status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt from, BluetoothGattCharacteristic characteristic, byte[] value) {
            UUID uuid = characteristic.getUuid();
            byte[] data = value.clone();
            handler.post(() -> {
                BleNotifyCallback notifyCallback = notifyCallbacks.get(uuid);
                if (isCurrent(from) && notifyCallback != null) {
                    notifyCallback.onCharacteristicChanged(data);
                }
            });
        }

        /**
         * Before API 33 the value comes in the characteristic.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt from, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(from, characteristic, characteristic.getValue());
        }
    }
}
