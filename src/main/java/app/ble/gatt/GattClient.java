package app.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import ble.callback.BleConnectCallback;
import ble.util.BleLog;
import ble.util.HexUtil2;

/**
 * GATT client of a T111 pen. Commands go to the local storage write characteristic, the pen
 * answers through notifications of the optical pen notify characteristic. Both ways a packet is
 * one type byte, one length byte and the payload (little-endian):
 * <ul>
 * <li>0x01 dot: book u16, page u16, time i64, x u16, y u16, fx u8, fy u8, force u16, angle u16;
 * a record of the pen memory while an upload runs, else a live dot;</li>
 * <li>0x02 status: battery u8, memory used u8, then the pen name;</li>
 * <li>0x03 number of records in memory, u32;</li>
 * <li>0x04 upload started, 0x05 upload progress u8 (percent), 0x06 upload finished;</li>
 * <li>0x07 battery u8.</li>
 * </ul>
 * The app sends 0x10 get status, 0x11 upload records (u8 1 start, 0 stop), 0x12 clear records and
 * 0x13 count records. GATT operations run one at a time.
 */
public class GattClient {
    private static final String TAG = "GattClient";
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    static final int PKT_DOT = 0x01;
    static final int PKT_STATUS = 0x02;
    static final int PKT_RECORD_COUNT = 0x03;
    static final int PKT_UPLOAD_START = 0x04;
    static final int PKT_UPLOAD_PROGRESS = 0x05;
    static final int PKT_UPLOAD_END = 0x06;
    static final int PKT_BATTERY = 0x07;

    static final int CMD_STATUS = 0x10;
    static final int CMD_UPLOAD = 0x11;
    static final int CMD_CLEAR = 0x12;
    static final int CMD_COUNT = 0x13;

    private static final long OPERATION_TIMEOUT = 1000;

    private final Context context;
    private final BleConnectCallback callback;
    private final GattConnector connector = new GattConnector();
    private final GattPool pool = new GattPool();
    private final FlyPointFilter flyPointFilter = new FlyPointFilter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<Runnable> operations = new LinkedList<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private boolean busy = false;
    private boolean connected = false;
    private boolean penDown = false;
    /**
     * True while the pen uploads the records of its memory.
     */
    private boolean streaming = false;
    private String address;

    private final Runnable operationTimeout = this::nextOperation;

    public GattClient(Context context, BleConnectCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * A connection to this address is open or being opened.
     */
    public boolean isConnecting(String mac) {
        return mac != null && pool.hasGatt(mac);
    }

    public boolean connect(String mac) {
        if (mac == null) {
            return false;
        }
        callback.onConnecting();
        BluetoothGatt gatt = connector.connect(context, mac, gattCallback);
        if (gatt == null) {
            return false;
        }
        address = mac;
        connected = false;
        PenStatus status = new PenStatus();
        status.mPenMac = mac;
        pool.putGatt(mac, gatt, status);
        return true;
    }

    public void disconnect(String mac) {
        if (mac != null) {
            pool.disconnectGatt(mac);
        }
    }

    /**
     * Asks the pen to clear the records it holds.
     */
    public void clearRecords() {
        send(CMD_CLEAR);
    }

    /**
     * Starts or stops the upload of the records the pen holds.
     */
    public void setUploading(boolean uploading) {
        send(CMD_UPLOAD, uploading ? 1 : 0);
    }

    /**
     * Whether the dots arriving now are uploaded records; false makes them live dots.
     */
    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    /**
     * Asks for the pen status (battery, memory used, name).
     */
    public void requestStatus() {
        send(CMD_STATUS);
    }

    public void discoverServices() {
        enqueue(() -> {
            BluetoothGatt gatt = currentGatt();
            if (gatt == null || !gatt.discoverServices()) {
                nextOperation();
            } else {
                handler.removeCallbacks(operationTimeout);
            }
        });
    }

    /**
     * Turns the notifications of the pen on or off; once on, the pen is asked how many records
     * it holds and for its status, since answers sent before went unheard.
     */
    public void setNotify(boolean notify) {
        enqueue(() -> {
            BluetoothGatt gatt = currentGatt();
            BluetoothGattCharacteristic characteristic = gatt == null ? null
                    : findCharacteristic(gatt, BleUuids.opticalPenNotifyCharUuid);
            BluetoothGattDescriptor descriptor = characteristic == null ? null
                    : characteristic.getDescriptor(CLIENT_CONFIG_UUID);
            if (descriptor == null) {
                BleLog.error(TAG, "notify characteristic not found");
                nextOperation();
                return;
            }
            gatt.setCharacteristicNotification(characteristic, notify);
            descriptor.setValue(notify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(descriptor)) {
                nextOperation();
            } else if (notify) {
                send(CMD_COUNT);
                send(CMD_STATUS);
            }
        });
    }

    private BluetoothGatt currentGatt() {
        return address == null ? null : pool.getGatt(address);
    }

    private static BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, UUID uuid) {
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            if (characteristic != null) {
                return characteristic;
            }
        }
        return null;
    }

    private void send(int cmd, int... args) {
        byte[] packet = new byte[2 + args.length];
        packet[0] = (byte) cmd;
        packet[1] = (byte) args.length;
        for (int i = 0; i < args.length; i++) {
            packet[2 + i] = (byte) args[i];
        }
        enqueue(() -> {
            BluetoothGatt gatt = currentGatt();
            BluetoothGattCharacteristic characteristic = gatt == null ? null
                    : findCharacteristic(gatt, BleUuids.localStorageWriteCharUuid);
            if (characteristic == null) {
                BleLog.error(TAG, "write characteristic not found");
                nextOperation();
                return;
            }
            characteristic.setValue(packet);
            if (!gatt.writeCharacteristic(characteristic)) {
                nextOperation();
            }
        });
    }

    private void enqueue(Runnable operation) {
        handler.post(() -> {
            operations.add(operation);
            if (!busy) {
                nextOperation();
            }
        });
    }

    /**
     * Runs the next queued operation on the main thread; one whose answer never comes is given
     * up after a second, except service discovery, which waits for its answer or the disconnect.
     */
    private void nextOperation() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::nextOperation);
            return;
        }
        handler.removeCallbacks(operationTimeout);
        Runnable operation = operations.poll();
        busy = operation != null;
        if (operation != null) {
            handler.postDelayed(operationTimeout, OPERATION_TIMEOUT);
            operation.run();
        }
    }

    private synchronized void onReceived(byte[] value) {
        if (value == null) {
            return;
        }
        received.write(value, 0, value.length);
        byte[] all = received.toByteArray();
        int pos = 0;
        while (all.length - pos >= 2 && all.length - pos - 2 >= (all[pos + 1] & 0xff)) {
            int len = all[pos + 1] & 0xff;
            onPacket(all[pos] & 0xff, Arrays.copyOfRange(all, pos + 2, pos + 2 + len));
            pos += 2 + len;
        }
        received.reset();
        received.write(all, pos, all.length - pos);
    }

    private void onPacket(int type, byte[] payload) {
        BleLog.debug(TAG, "packet " + type + ": " + HexUtil2.toHex(payload));
        ByteBuffer bb = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        try {
            switch (type) {
                case PKT_DOT:
                    onDot(new Dot(0, 0, 0, bb.getShort() & 0xffff, bb.getShort() & 0xffff, bb.getLong(),
                            bb.getShort() & 0xffff, bb.getShort() & 0xffff, bb.get() & 0xff, bb.get() & 0xff,
                            bb.getShort() & 0xffff, bb.getShort() & 0xffff, null));
                    break;
                case PKT_STATUS: {
                    PenStatus status = address == null ? null : pool.getInfo(address);
                    if (status == null) {
                        status = new PenStatus();
                    }
                    status.mPenBattery = bb.get() & 0xff;
                    status.mPenMemory = bb.get() & 0xff;
                    status.mPenName = new String(payload, 2, payload.length - 2);
                    callback.onPenStatus(status);
                    callback.onPenMemory(status.mPenMemory);
                    break;
                }
                case PKT_RECORD_COUNT:
                    callback.onOfflineDataList(bb.getInt());
                    break;
                case PKT_UPLOAD_START:
                    streaming = true;
                    callback.onOfflineDownloadStarted(true);
                    break;
                case PKT_UPLOAD_PROGRESS:
                    callback.onOfflineProgress(bb.get() & 0xff);
                    break;
                case PKT_UPLOAD_END:
                    streaming = false;
                    callback.onOfflineDownloadFinished(true);
                    break;
                case PKT_BATTERY:
                    callback.onBattery(bb.get() & 0xff, true);
                    break;
                default:
                    BleLog.error(TAG, "unknown packet " + type);
            }
        } catch (RuntimeException e) {
            BleLog.error(TAG, "bad packet " + type + ": " + e);
        }
    }

    /**
     * Live dots are typed by their force, set straight for the pen tilt and freed of fly points
     * before they are handed on; records go as they are.
     */
    private void onDot(Dot dot) {
        if (streaming) {
            callback.onOfflineDot(dot);
            return;
        }
        if (dot.force > 0) {
            dot.type = penDown ? Dot.ActionType.PEN_MOVE : Dot.ActionType.PEN_DOWN;
            penDown = true;
        } else {
            dot.type = Dot.ActionType.PEN_UP;
            penDown = false;
        }
        List<Dot> released = flyPointFilter.filterPoint(PenOffsetCorrector.correctY(PenOffsetCorrector.correctX(dot)));
        for (Dot out : released) {
            callback.onLiveDot(out);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BleLog.info(TAG, "state " + newState + " status " + status);
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                connected = true;
                penDown = false;
                flyPointFilter.reset();
                synchronized (GattClient.this) {
                    received.reset();
                }
                callback.onConnected();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                String mac = gatt.getDevice().getAddress();
                pool.closeGatt(mac);
                handler.post(() -> {
                    operations.clear();
                    nextOperation();
                });
                if (connected) {
                    connected = false;
                    callback.onDisconnected();
                } else {
                    callback.onConnectFailed();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BleLog.info(TAG, "services discovered " + status);
            nextOperation();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            nextOperation();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            nextOperation();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onReceived(characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            onReceived(value);
        }
    };
}
