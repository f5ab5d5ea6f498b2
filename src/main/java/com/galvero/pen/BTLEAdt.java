/*
 * Drives the GATT connection to one pen. The callbacks move ConnectedThread.penStatus from
 * CONNECTING to DISCOVERING once connected, then to INIT after the notify descriptor is written,
 * when the thread starts and the processor queues its setup commands. It becomes ESTABLISHED when
 * onAfterEnNotifyEnd runs. Outgoing packets are written one at a time from the thread's queue,
 * each waiting up to 500 ms for its acknowledgement. Incoming notification bytes go to
 * AFRawDevice.AFInput to be framed. gatt, writeCharacteristic and connectedThread are shared by
 * the synchronized methods, the GATT callback threads and the writer thread; onClosed clears all
 * three once per connection.
 */
package com.galvero.pen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.galvero.pen.penmsg.JsonTag;
import com.galvero.pen.penmsg.PenMsg;
import com.galvero.structure.AFDot;
import com.galvero.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The BLE link to one pen. Frames go out through the write characteristic of the pen service and
 * come back as notifications of its notify characteristic. Once notifications are on, the
 * processor queues its setup commands; the pen then asks for the name check (122), and its answer
 * (123) establishes the connection.
 */
public class BTLEAdt {
    /**
     * onServicesDiscovered disconnects unless this service and both of its characteristics are
     * present.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /**
     * The standard descriptor that a client writes to turn on notifications.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Connection states as getPenStatus reports them. */
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_DISCOVERING = 2;
    public static final int STATUS_INIT = 3;
    public static final int STATUS_ESTABLISHED = 4;
    /**
     * Set by onAuthorized; onDescriptorWrite and onConnectionStateChange compare against or assign
     * the other states.
     */
    public static final int STATUS_AUTHORIZING = 6;

    /**
     * Receives every message, live dot and offline packet this link produces.
     */
    private final DPenCtrl penCtrl;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Non-null from connect until onClosed, so connect refuses a second connection while one is
     * open or opening.
     */
    private ConnectedThread connectedThread;

    public BTLEAdt(DPenCtrl penCtrl) {
        this.penCtrl = penCtrl;
    }

    /**
     * Starts connecting; false when a connection is already open or the pen can't be reached.
     */
    public synchronized boolean connect(Context context, String address, String name) {
        // The default adapter is null on devices without Bluetooth.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (connectedThread != null || adapter == null || context == null || address == null
                || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // The thread exists before connectGatt so the first callbacks can find it. It is not
        // started until notifications are on.
        connectedThread = new ConnectedThread(new ConnectedPenInfo(name, address));
        // Clears any partial frame from an earlier connection so it is not joined to the first
        // bytes of this one.
        AFRawDevice.AFReset();
        // autoConnect false asks for a direct connection, and TRANSPORT_LE forces Bluetooth LE.
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        // Clearing the thread again lets a later connect try anew.
        if (gatt == null) {
            connectedThread = null;
            return false;
        }
        return true;
    }

    /**
     * Only asks for a disconnect; cleanup and the report to DPenCtrl happen in onClosed when the
     * DISCONNECTED state arrives.
     */
    public synchronized void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public synchronized ConnectedThread getConnectedThread() {
        return connectedThread;
    }

    /**
     * Every closed GATT is closed. Cleanup and reporting happen only for the current GATT while a
     * thread exists, so a late event from an older connection, or a second event, does nothing
     * more.
     */
    private synchronized void onClosed(BluetoothGatt closed) {
        ConnectedThread thread = connectedThread;
        closed.close();
        if (gatt != closed || thread == null) {
            return;
        }
        gatt = null;
        writeCharacteristic = null;
        connectedThread = null;
        // Stops the writer thread and wakes it if it is blocked on the queue.
        thread.close();
        // A link that never got established failed to connect.
        penCtrl.onMsg(new PenMsg(thread.getIsEstablished() ? 4 : 3));
    }

    /**
     * Bytes that arrive while no connection is in progress are dropped.
     */
    private void onReceived(byte[] value) {
        if (value != null && connectedThread != null) {
            AFRawDevice.AFInput(value);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            LogUtil.d("onConnectionStateChange status " + status + " state " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                ConnectedThread thread = connectedThread;
                if (thread != null) {
                    thread.penStatus = STATUS_DISCOVERING;
                }
                // The result arrives in onServicesDiscovered.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onClosed(g);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE_UUID);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
            // Stored for the writer thread, which reads it before each write.
            writeCharacteristic = service == null ? null : service.getCharacteristic(WRITE_UUID);
            BluetoothGattDescriptor config = notify == null ? null : notify.getDescriptor(CLIENT_CONFIG_UUID);
            // A failed discovery or a missing piece disconnects. onClosed then reports 3, because
            // the link never became established.
            if (status != BluetoothGatt.GATT_SUCCESS || writeCharacteristic == null || config == null) {
                LogUtil.e("pen service not found");
                g.disconnect();
                return;
            }
            // Both steps are needed: the local call routes notifications to this callback, and the
            // descriptor write makes the pen send them.
            g.setCharacteristicNotification(notify, true);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(config);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            ConnectedThread thread = connectedThread;
            // Only the first descriptor write during discovery continues setup, so the thread is
            // started once.
            if (thread == null || thread.penStatus != STATUS_DISCOVERING) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                g.disconnect();
                return;
            }
            thread.penStatus = STATUS_INIT;
            thread.start();
            // The setup commands go out through the write queue of the thread just started.
            thread.processor.queueInitCmds();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            ConnectedThread thread = connectedThread;
            if (thread != null) {
                // Wakes the writer waiting in tryAcquire, whatever the write status.
                thread.writeDone.release();
            }
        }

        // The older callback reads the value from the characteristic, while newer Android versions
        // call the three-argument form; both end in onReceived.
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onReceived(characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            onReceived(value);
        }
    };

    /**
     * Runs the connection to one pen: writes the queued packets one at a time, keeps the command
     * queue the processor works through, and hands what the processor decodes to DPenCtrl.
     */
    public class ConnectedThread extends Thread implements IAFConnectionHandle {
        /**
         * The last command sent. A new request goes out at once only when this is null or
         * consumed.
         */
        public CommProcessor.PKTCMD prevCmd;
        public ArrayList<CommProcessor.PKTCMD> pktcmdList = new ArrayList<>();
        public int retryCount = 0;

        final CommProcessor processor;
        /**
         * One permit is released for each write acknowledgement.
         */
        final Semaphore writeDone = new Semaphore(0);
        /**
         * Volatile because GATT callback threads write it and other threads read it.
         */
        volatile int penStatus = STATUS_CONNECTING;
        private final ConnectedPenInfo connected;
        private final LinkedBlockingQueue<PenDataPacket> writeQueue = new LinkedBlockingQueue<>();
        private volatile boolean running = true;
        private volatile boolean established = false;
        /**
         * Set when the count is asked for in order to read everything, and cleared in
         * onGetOfflineDotsCnt.
         */
        private boolean reqUsedAmount = false;

        ConnectedThread(ConnectedPenInfo connected) {
            super("AFPenConnectedThread");
            this.connected = connected;
            // The processor reaches DPenCtrl and the write queue through this thread.
            this.processor = new CommProcessor(this);
        }

        @Override
        public void run() {
            // Ends when close clears running and the interrupt breaks take or tryAcquire.
            while (running) {
                try {
                    PenDataPacket packet = writeQueue.take();
                    BluetoothGattCharacteristic characteristic = writeCharacteristic;
                    BluetoothGatt g = gatt;
                    // A packet taken after the link is torn down is dropped.
                    if (characteristic == null || g == null) {
                        continue;
                    }
                    // Sends from offset to the end; a 20-byte array with offset 5 writes 15 bytes.
                    byte[] bytes = new byte[packet.data.length - packet.offset];
                    System.arraycopy(packet.data, packet.offset, bytes, 0, bytes.length);
                    // Drains permits left by late acknowledgements so the wait below matches this
                    // write.
                    writeDone.drainPermits();
                    characteristic.setValue(bytes);
                    // If the write cannot be started, there is no wait. After 500 ms without an
                    // acknowledgement, the next packet goes out anyway.
                    if (g.writeCharacteristic(characteristic)) {
                        // the next write waits for this one to be acknowledged
                        writeDone.tryAcquire(500, TimeUnit.MILLISECONDS);
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        void close() {
            running = false;
            interrupt();
        }

        public void write(PenDataPacket packet) {
            // The queue is unbounded, so offer returns at once and never blocks the caller.
            writeQueue.offer(packet);
        }

        public synchronized void addCmd(CommProcessor.PKTCMD cmd) {
            pktcmdList.add(cmd);
        }

        /**
         * Commands leave in the order they were added. Only the action code is sent, with an empty
         * payload, to PenUtil.actionDevice.
         */
        public synchronized void sendNextCmd() {
            if (pktcmdList.isEmpty()) {
                return;
            }
            prevCmd = pktcmdList.remove(0);
            AFRawDevice.AFDoAction(PenUtil.actionDevice, prevCmd.action_type, null);
        }

        /**
         * Queues a request on an established link; it goes out at once when no other is waiting
         * for its answer.
         */
        synchronized void request(CommProcessor.PKTCMD cmd) {
            // Requests made before the link is established are dropped rather than queued.
            if (!established) {
                return;
            }
            addCmd(cmd);
            // When the previous command is not yet consumed, this one waits in the list for a
            // later sendNextCmd.
            if (prevCmd == null || prevCmd.isConsumed()) {
                sendNextCmd();
            }
        }

        /**
         * Asks for the number of dots in memory, then reads them all.
         */
        void requestAllOfflineData() {
            if (!established) {
                return;
            }
            // Set before the request goes out, so it is already in place when the count answer
            // arrives.
            reqUsedAmount = true;
            request(new CommProcessor.PKTCMD(7, 106, false));
        }

        public int getPenStatus() {
            return penStatus;
        }

        public boolean getIsEstablished() {
            return established;
        }

        public boolean isReqUsedAmount() {
            return reqUsedAmount;
        }

        public void onCreateDot(AFDot dot) {
            penCtrl.onDot(dot);
        }

        public void onCreateMsg(PenMsg msg) {
            // Message 14 before establishment ends the connection attempt; after establishment it
            // is passed on like any other message.
            if (!established && msg.getPenMsgType() == 14) {
                // the pen refused a setup command
                penCtrl.onMsg(new PenMsg(6));
                // This is BTLEAdt.disconnect, so onClosed later also reports 3.
                disconnect();
                return;
            }
            penCtrl.onMsg(msg);
        }

        public void onCreateOfflineData(OfflineDataPacket packet) {
            penCtrl.onOfflineData(packet);
        }

        public void onAuthorized() {
            penStatus = STATUS_AUTHORIZING;
        }

        public void onAfterEnNotifyEnd() {
            // Only the first call counts. Marking prevCmd consumed lets queued requests go out.
            if (established) {
                return;
            }
            if (prevCmd != null) {
                prevCmd.consumed();
            }
            established = true;
            penStatus = STATUS_ESTABLISHED;
            penCtrl.onMsg(new PenMsg(2));
        }

        /**
         * totalSpace is only logged. The used bytes are dotsMemoryOffset × 21, so 1000 dots gives
         * 21000; casting to long first keeps large counts from overflowing an int.
         */
        public void onGetTotalSpace(int totalSpace) {
            // every dot takes 21 bytes of the pen memory
            JSONObject json = new JSONObject();
            try {
                json.put(JsonTag.LONG_FLASH_USED, (long) processor.dotsMemoryOffset * 21);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.d("total space " + totalSpace);
            onCreateMsg(new PenMsg(10, json));
        }

        public void _SetPenCount(int count) {
            // Overrides the count that DPenCtrl tracks from message 9.
            penCtrl.offlineAvailableCnt = count;
        }

        public void onGetOfflineDotsCnt() {
            reqUsedAmount = false;
            // Reads the whole memory, from offset 0 through the reported dot count.
            penCtrl.offlineAvailableCnt = processor.dotsMemoryOffset;
            processor.requestOfflineData(0, processor.dotsMemoryOffset);
        }

        @Override
        public ConnectedPenInfo getConnected() {
            return connected;
        }

        /**
         * The firmware-update callbacks only log.
         */
        @Override
        public void onOTASizeReceived(int size) {
            LogUtil.d("OTA size " + size);
        }

        @Override
        public void onOTAWriteUpdate(short index, boolean ok) {
            LogUtil.d("OTA write " + index + " " + ok);
        }

        @Override
        public void onStartUpdateFW(boolean ok) {
            LogUtil.d("OTA start " + ok);
        }

        @Override
        public void onUpdateFWProgress(byte progress) {
            LogUtil.d("OTA progress " + progress);
        }
    }
}
