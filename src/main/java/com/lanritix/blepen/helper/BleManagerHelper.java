/*
 * Wraps the FastBle BleManager singleton to scan for BLE pens, connect to them, open their
 * characteristics and exchange command bytes, and it also serves as its own GATT connection
 * callback. A connect request reaches BleManager.connect with this object as the callback. On
 * success, onConnectSuccess records the device and runs operationEvent, which stores the gatt,
 * raises connection priority and walks every service to remember a write characteristic per MAC
 * and subscribe to notifying ones. The first notify success sends the pen its time and then
 * reports onOpenCharacteristicSuccess, and incoming notification bytes are handed to HcBle for
 * parsing. Outgoing bytes all pass through the private writeData, which needs a resolved device
 * and a stored write characteristic, and init must run first because the static context is set
 * only there.
 */
package com.lanritix.blepen.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.lanritix.blepen.BleConfig;
import com.lanritix.blepen.bean.BlePenInfo;
import com.lanritix.blepen.cmd.BleHCUtil;
import com.lanritix.blepen.cmd.BlePenCmd;
import com.lanritix.blepen.cmd.Cmd;
import com.lanritix.blepen.cmd.CmdBlePenTime;
import com.lanritix.blepen.cmd.CmdGetBlePenInfo;
import com.lanritix.blepen.cmd.OnCmdListener;
import com.lanritix.blepen.format.DateFormatUtil;
import com.lanritix.blepen.interfaces.CallBack;
import com.lanritix.blepen.interfaces.OnBlePenInfoCallBack;
import com.lanritix.blepen.log.LogUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton from getInstance; the public fields below are shared between the
 * caller-facing API and the GATT, scan, notify and write callbacks that FastBle invokes.
 */
public class BleManagerHelper extends BleGattCallback {

    /**
     * Listeners are read at each event rather than captured, so replacing one takes effect for
     * later events and a null listener silently drops them.
     */
    public OnBleScanListener onBleScanListener;
    public OnBleConnectListener onBleConnectListener;
    public OnCmdListener onCmdListener;

    /**
     * 蓝牙笔连接限制
     */
    public int limitConnectSize = 1;
    /**
     * Connected pens keyed by MAC, in insertion order: added in onConnectSuccess, removed on
     * connect failure or disconnect, and its size is compared with limitConnectSize in connect.
     */
    public LinkedHashMap<String, BleDevice> mpDevices = new LinkedHashMap<>();
    /**
     * Gatt per MAC, stored by operationEvent and looked up by setConnectionPriority; close closes
     * every entry.
     */
    public Map<String, BluetoothGatt> mpGatt = new HashMap<>();
    /**
     * Write characteristic per MAC; when a pen exposes several writable characteristics, the last
     * one walked replaces earlier ones.
     */
    public Map<String, BluetoothGattCharacteristic> mpWriteCharacteristic = new HashMap<>();
    /**
     * MAC of a pending connection, empty when none; cleared on connect success or failure, and
     * onDisConnected reconnects to it when it is non-empty.
     */
    public String macNeedConnect = "";
    /**
     * Fixed by the first effective init; exit and close disconnect all devices and destroy
     * BleManager only when it is true.
     */
    public boolean useFastBle = false;
    public BleDevice bleDeviceLastConnected;
    /**
     * Millis of the last scan start; 0 initially and after cancelScan stops a running scan, which
     * lets the next startScan pass the 6000 ms throttle.
     */
    public long scanTime = 0L;

    /**
     * Passes a null device so the core writeData falls back to getBleDeviceConnected.
     */
    private void writeData(byte[] data, CallBack callBack) {
        writeData(null, data, callBack);
    }

    /**
     * Drops the last device, disconnects everything when FastBle is in use, then close releases
     * listeners, maps and gatts.
     */
    public void exit() {
        if (bleDeviceLastConnected != null) {
            bleDeviceLastConnected = null;
        }
        if (useFastBle) {
            disconnectAllDevice();
        }
        close();
    }

    /**
     * volatile so the double-checked locking in getInstance sees a fully constructed instance.
     */
    public static volatile BleManagerHelper INSTANCE;
    public static final String TAG = BleManagerHelper.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult in openBleAndScan; the result arrives in the
     * calling activity, and scanning is not started automatically from here.
     */
    public static int REQUEST_BLE_CODE = 1;
    public static Application context = null;
    public boolean isHighPriority = false;


    /**
     * Lazily creates the instance under the class lock; only calls after the first one check
     * context and log an error when init has not been called.
     */
    public static BleManagerHelper getInstance() {
        if (null == INSTANCE) {
            synchronized (BleManagerHelper.class) {
                if (null == INSTANCE) {
                    INSTANCE = new BleManagerHelper();
                }
            }
        } else {
            if (context == null) {
                Log.e(TAG, "BleManagerHelper: 未初始化 init()");
            }
        }
        return INSTANCE;
    }

    /**
     * 初始化
     *
     * @param application
     */
    public void init(Application application) {
        // Reuses the current useFastBle field, which is false unless an earlier init set it.
        init(application, useFastBle);
    }

    /**
     * 初始化
     *
     * @param application
     * @param useFastBle  是否使用第三方蓝牙库 FastBle
     */
    public void init(Application application, boolean useFastBle) {
        // Only the first call with a non-null application has effect; later calls are ignored,
        // including a different useFastBle value.
        if (context == null && application != null) {
            context = application;
            this.useFastBle = useFastBle;
            if (useFastBle) {
                BleManager.getInstance().init(context);
                // FastBle settings: library logging off, one reconnect attempt after 5000 ms, a
                // 10000 ms connect timeout and a 5000 ms timeout for each operation.
                BleManager.getInstance()
                        .enableLog(false)
                        .setReConnectCount(1, 5000)
                        .setConnectOverTime(10000)
                        .setOperateTimeout(5000);
                // The log broadcast intent is prepared up front only when log broadcasting is
                // enabled; sendLog builds it lazily otherwise.
                if (BleConfig.setLog){
                    initIntentLog();
                }
            }
        }
    }

    @SuppressLint("WrongConstant")
    private void initIntentLog(){
        // One intent is created and reused for every log broadcast; only its key_log extra changes
        // between sends.
        intentLog = new Intent();
        intentLog.addFlags(0x01000000);
        intentLog.setAction(BleConfig.RECEIVER_LOG_ACTION);
    }

    public Intent intentLog;

    /**
     * Broadcasts one log string through the static context, so init must have set context before
     * this is called.
     */
    public void sendLog(String log){
        if (intentLog == null){
            initIntentLog();
        }
        intentLog.putExtra("key_log", log);
        context.sendBroadcast(intentLog);
    }

    /**
     * 限制最大连接数
     *
     * @param maxSize 最大连接数
     */
    public void setLimitConnectSize(int maxSize) {
        // Checked by connect: when mpDevices already holds exactly maxSize pens, the first
        // connected pen is disconnected before the new MAC is connected.
        this.limitConnectSize = maxSize;
    }

    /**
     * 连接限制
     *
     * @return 该库最大连接限制
     */
    public int getLimitConnectSize() {
        return limitConnectSize;
    }

    /**
     * These four methods pass straight through to the BleManager singleton.
     */
    public boolean isSupportBle() {
        return BleManager.getInstance().isSupportBle();
    }

    public boolean isBlueEnable() {
        return BleManager.getInstance().isBlueEnable();
    }

    public void enableBluetooth() {
        BleManager.getInstance().enableBluetooth();
    }

    public void disableBluetooth() {
        BleManager.getInstance().disableBluetooth();
    }

    /**
     * Stores the scan listener first so events from the scan started by openBleAndScan reach it.
     */
    public void initBlueScan(Activity activity, OnBleScanListener listener) {
        setOnBleScanListener(listener);
        openBleAndScan(activity);
    }

    /**
     * Scans at once when Bluetooth is on; otherwise it only launches the system request activity
     * and leaves scanning to the caller after the result.
     */
    public void openBleAndScan(Activity activity) {
        if (isBlueEnable()) {
            startScan();
        } else {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE), REQUEST_BLE_CODE);
        }
    }

    /**
     * The listener overloads set onBleConnectListener before connecting, so onStartConnect and
     * later events reach the new listener.
     */
    public void connect(String macNeedConnect, OnBleConnectListener connectListener) {
        setOnBleConnectListener(connectListener);
        connect(macNeedConnect);
    }

    public void connect(BleDevice bleDevice, OnBleConnectListener connectListener) {
        setOnBleConnectListener(connectListener);
        connect(bleDevice);
    }

    /**
     * A repeated call with the same pending MAC is ignored until success or failure clears
     * macNeedConnect; scanning is stopped before connecting.
     */
    public void connect(String macNeedConnect) {
        // 根据MAC地址连接蓝牙
        if (this.macNeedConnect.equals(macNeedConnect)) {
            return;
        }
        cancelScan();
        this.macNeedConnect = macNeedConnect;
        // Eviction path, e.g. limit 1 with pen A connected and connect(B): macNeedConnect becomes
        // B, A is disconnected, and onDisConnected then calls connect(B, true) to connect B.
        BleDevice bleDevice = getBleDeviceFirstConnected();
        if (bleDevice != null && mpDevices.size() == limitConnectSize) {
            disconnectBleDevice(bleDevice);
        } else {
            Log.i(TAG, "connect: ");
            BleManager.getInstance().connect(macNeedConnect, this);
        }
    }

    /**
     * 连接蓝牙，reconnect 为 true 时跳过相同 MAC 的检查直接连接
     */
    private void connect(String macNeedConnect, boolean reconnect) {
        if (reconnect) {
            cancelScan();
            this.macNeedConnect = macNeedConnect;
            BleManager.getInstance().connect(macNeedConnect, this);
        } else {
            connect(macNeedConnect);
        }
    }

    public void connect(BleDevice bleDevice) {
        connect(bleDevice.getMac());
    }

    /**
     * 取消扫描
     */
    public void cancelScan() {
        // Acts only while a scan is running; resetting scanTime then lets the next startScan run
        // without waiting 6000 ms.
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
            scanTime = 0L;
        }
    }

    /**
     * 断开所有蓝牙
     */
    public void disconnectAllDevice() {
        BleManager.getInstance().disconnectAllDevice();
    }

    /**
     * 断开蓝牙
     *
     * @param bleDevice
     */
    public void disconnectBleDevice(BleDevice bleDevice) {
        // 断开蓝牙
        BleManager.getInstance().disconnect(bleDevice);
    }

    /**
     * 断开蓝牙
     */
    public void disconnectBleDevice() {
        // 断开蓝牙
        if (bleDeviceLastConnected == null) {
            return;
        }
        disconnectBleDevice(bleDeviceLastConnected);
        bleDeviceLastConnected = null;
    }

    /**
     * First entry of BleManager's connected list, or null when none; connect uses it as the pen to
     * evict when the limit is reached.
     */
    public BleDevice getBleDeviceFirstConnected() {
        List<BleDevice> bleDevices = getAllConnectedDevice();
        if (bleDevices == null || bleDevices.size() == 0) {
            return null;
        }
        return bleDevices.get(0);
    }

    /**
     * Default target for every overload without a device: the last connected pen, else the last
     * entry of the connected list, else null.
     */
    public BleDevice getBleDeviceConnected() {
        BleDevice bleDevice = bleDeviceLastConnected;
        if (bleDevice == null) {
            List<BleDevice> bleDevices = getAllConnectedDevice();
            if (bleDevices == null || bleDevices.size() == 0) {
                bleDevice = null;
            } else {
                bleDevice = bleDevices.get(bleDevices.size() - 1);
            }
        }
        return bleDevice;
    }

    /**
     * 获取已连接的蓝牙笔
     *
     * @return 蓝牙笔
     */
    public List<BleDevice> getAllConnectedDevice() {
        return BleManager.getInstance().getAllConnectedDevice();
    }

    public boolean isConnected(BleDevice bleDevice) {
        return BleManager.getInstance().isConnected(bleDevice);
    }

    public boolean isConnected(String mac) {
        return BleManager.getInstance().isConnected(mac);
    }

    public void setOnBleScanListener(OnBleScanListener listener) {
        onBleScanListener = listener;
    }

    public void setOnBleConnectListener(OnBleConnectListener connectListener) {
        onBleConnectListener = connectListener;
    }

    public void setOnCmdListener(OnCmdListener listener) {
        onCmdListener = listener;
    }

    private OnBleConnectListener getOnBleConnectListener() {
        return onBleConnectListener;
    }

    private OnBleScanListener getOnBleScanListener() {
        return onBleScanListener;
    }

    public void startScan(OnBleScanListener listener) {
        setOnBleScanListener(listener);
        startScan();
    }


    /**
     * Opens characteristics for a gatt obtained outside the FastBle connect callback: the flag is
     * reset so the next notify success reruns the handshake, and the device is wrapped and passed
     * to operationEvent without being added to mpDevices.
     */
    public void openBluetoothGattCharacteristic(BluetoothDevice bluetoothDevice, BluetoothGatt gatt) {
        if (bluetoothDevice == null || gatt == null) {
            return;
        }
        openCharacteristicSuccess = false;
        bleDeviceLastConnected = new BleDevice(bluetoothDevice);
        operationEvent(bleDeviceLastConnected, gatt);

    }

    /**
     * Throttled: e.g. with scanTime 10000, a call at 15000 (difference 5000) returns silently
     * while one at 16001 proceeds; the initial scanTime 0 lets the first call through.
     */
    public void startScan() {
        // 蓝牙扫描
        long currentTimeMillis = System.currentTimeMillis();
        long time = currentTimeMillis - scanTime;
        if (time <= 6000) {
            return;
        }
        cancelScan();
        // The callbacks fetch the listener at each event, forwarding start, each found device and
        // the final result list.
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                if (getOnBleScanListener() == null) {
                    return;
                }
                getOnBleScanListener().onScanStarted(success);
            }

            @Override
            public void onScanning(BleDevice result) {
                if (getOnBleScanListener() == null) {
                    return;
                }
                getOnBleScanListener().onScanning(result);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                if (getOnBleScanListener() == null) {
                    return;
                }
                getOnBleScanListener().onScanFinished(scanResultList);
            }
        });
        // Recorded after the scan request is issued, which starts the 6000 ms window.
        scanTime = System.currentTimeMillis();
    }

    /**
     * Scan events as forwarded from FastBle's BleScanCallback.
     */
    public interface OnBleScanListener {
        /**
         * 开始扫描
         */
        void onScanStarted(boolean success);

        /**
         * 扫描中
         */
        void onScanning(BleDevice bleDevice);

        /**
         * 扫描结束
         */
        void onScanFinished(List<BleDevice> scanResultList);
    }

    /**
     * Connection events; onOpenCharacteristicSuccess fires after the first notify subscription
     * succeeds and the time command has been sent.
     */
    public interface OnBleConnectListener {
        /**
         * 开始连接
         */
        void onStartConnect();

        /**
         * 连接失败
         */
        void onConnectFail(BleDevice bleDevice, BleException exception);

        /**
         * 连接成功
         */
        void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

        /**
         * 初始化通信通道成功
         */
        void onOpenCharacteristicSuccess(BleDevice bleDevice);

        /**
         * 断开连接
         */
        void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
    }

    //////////////////////////////////////////
    ////////////////////////////////////// ////
    //////////////////// BleGattCallback /////
    //////////////////////////////////////////
    //////////////////////////////////////////

    @Override
    public void onStartConnect() {
        // FastBle callback forwarded only when a listener is set.
        if (getOnBleConnectListener() == null) {
            return;
        }
        getOnBleConnectListener().onStartConnect();
    }

    @Override
    public void onConnectFail(BleDevice bleDevice, BleException exception) {
        // Clearing the pending MAC lets the same MAC be requested again; the failed pen is removed
        // from mpDevices.
        this.bleDeviceLastConnected = null;
        macNeedConnect = "";
        mpDevices.remove(bleDevice.getMac());
        if (getOnBleConnectListener() == null) {
            return;
        }
        getOnBleConnectListener().onConnectFail(bleDevice, exception);
    }

    @Override
    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
        // State is updated and operationEvent runs before the listener hears of success, so
        // mpDevices and mpGatt already hold the pen when onConnectSuccess is delivered;
        // characteristic opening completes later through notify callbacks.
        this.bleDeviceLastConnected = bleDevice;
        macNeedConnect = "";
        mpDevices.put(this.bleDeviceLastConnected.getMac(), this.bleDeviceLastConnected);
        openCharacteristicSuccess = false;
        if (BleConfig.isLogDebug) {
            // In debug logging, LogUtils is tagged with the pen's name.
            LogUtils.getInstance().setMac(this.bleDeviceLastConnected.getName());
        }
        operationEvent(this.bleDeviceLastConnected, gatt);
        if (getOnBleConnectListener() == null) {
            return;
        }
        getOnBleConnectListener().onConnectSuccess(bleDevice, gatt, status);
    }

    @Override
    public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
        // The gatt is closed and the pen is removed from mpDevices and mpGatt before the listener
        // is told.
        bleDeviceLastConnected = null;
        if (gatt != null) {
            gatt.close();
        }
        mpDevices.remove(device.getMac());
        mpGatt.remove(device.getMac());
        if (getOnBleConnectListener() != null) {
            getOnBleConnectListener().onDisConnected(isActiveDisConnected, device, gatt, status);
        }
        // A non-empty pending MAC, e.g. set by the eviction in connect, causes a connection to
        // that MAC now that a slot is free.
        if (TextUtils.isEmpty(macNeedConnect)) {
            return;
        }
        connect(macNeedConnect, true);
    }

    /**
     * Guards the handshake in onNotifySuccess so it runs once per characteristic opening; reset on
     * connect, in openBluetoothGattCharacteristic and in close.
     */
    public boolean openCharacteristicSuccess = false;

    /**
     * Checks each characteristic for two properties independently: writable ones are stored as the
     * write target, notifying ones are subscribed, and one characteristic can be both.
     */
    private void filterBluetoothGattCharacteristic(BleDevice bleDevice, BluetoothGattService service) {
        // 筛选服务的特征
        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            int charaProp = characteristic.getProperties();
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                // 写权限
                mpWriteCharacteristic.put(bleDevice.getMac(), characteristic);
            }
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                notifyOpen(bleDevice, characteristic);
            }
        }
        // Cleared again after each service is walked; subscription results arrive later through
        // BleNotifyCallback.
        openCharacteristicSuccess = false;
    }

    /**
     * The characteristic is named to BleManager by its service UUID and its own UUID as strings.
     */
    private void notifyOpen(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
        // 开启订阅
        if (bleDevice == null) {
            return;
        }
        BleManager.getInstance().notify(
                bleDevice,
                characteristic.getService().getUuid().toString(),
                characteristic.getUuid().toString(),
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        // Only the first success proceeds: it sends the current time to the pen
                        // and in debug mode requests pen info for LogUtils, both with callback
                        // false so onCmdListener is not invoked for them.
                        if (openCharacteristicSuccess) {
                            return;
                        }
                        openCharacteristicSuccess = true;
                        sendDataToBlePen(new CmdBlePenTime(System.currentTimeMillis()), false);
                        if (BleConfig.isLogDebug) {
                            sendDataToBlePen(new CmdGetBlePenInfo(new OnBlePenInfoCallBack() {
                                @Override
                                public void onGetBlePenInfo(BlePenInfo blePenInfo) {
                                    LogUtils.getInstance().setBlePenInfo(blePenInfo);
                                }
                            }), false);
                        }
                        if (getOnBleConnectListener() == null) {
                            return;
                        }
                        getOnBleConnectListener().onOpenCharacteristicSuccess(bleDevice);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // Notification bytes are dropped with an error log when init has not set
                        // context.
                        if (context == null) {
                            BleHCUtil.loge("未调用初始化方法");
                            return;
                        }
                        // The MAC of the subscribed pen tells HcBle which pen the bytes came from.
                        parseBlePenData(bleDevice.getMac(), data);
                    }
                });
    }

    /**
     * Parsing of all incoming pen bytes is delegated to the HcBle singleton.
     */
    private void parseBlePenData(String mac, byte[] data) {
        HcBle.getInstance().parseBlePenData(mac, data);
    }

    //////////////////////////////////////////
    ////////////////////////////////////// ////
    //////////////////////// BleRequest //////
    //////////////////////////////////////////
    //////////////////////////////////////////

    /**
     * 操作
     *
     * @param bleDevice 蓝牙笔
     * @param gatt      gatt
     */
    private void operationEvent(BleDevice bleDevice, BluetoothGatt gatt) {
        try {
            mpGatt.put(bleDevice.getMac(), gatt);
            setConnectionPriority(bleDevice, BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            List<BluetoothGattService> gattServices = gatt.getServices();
            for (BluetoothGattService service : gattServices) {
                filterBluetoothGattCharacteristic(bleDevice, service);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setConnectionPriority(BleDevice bleDevice, int priority) {
        if (bleDevice == null) {
            return;
        }
        BluetoothGatt gatt = mpGatt.get(bleDevice.getMac());
        if (gatt == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gatt.requestConnectionPriority(priority);
        }
    }

    /**
     * 获取离线数据长度
     *
     * @param callBack 回调
     */
    @Deprecated
    public void queryOfflineDataLength(CallBack callBack) {
        queryOfflineDataLength(getBleDeviceConnected(), callBack);
    }

    /**
     * The deprecated commands build raw bytes with BlePenCmd; the overloads without a device
     * target getBleDeviceConnected, and results arrive only through the given CallBack, never
     * through onCmdListener.
     */
    @Deprecated
    public void queryOfflineDataLength(BleDevice bleDevice, CallBack callBack) {
        writeData(bleDevice, BlePenCmd.queryOfflineLength(), callBack);
    }

    @Deprecated
    public void setStartGetOffLineData(BleDevice bleDevice, boolean start, CallBack callBack) {
        writeData(bleDevice, BlePenCmd.setGetOfflineData(start), callBack);
    }

    @Deprecated
    public void setStartGetOffLineData(boolean start, CallBack callBack) {
        setStartGetOffLineData(getBleDeviceConnected(), start, callBack);
    }

    @Deprecated
    public void setBlePenLocalTime(long time, CallBack callBack) {
        setBlePenLocalTime(getBleDeviceConnected(), time, callBack);
    }

    @Deprecated
    public void setBlePenLocalTime(BleDevice bleDevice, long time, CallBack callBack) {
        writeData(bleDevice, BlePenCmd.setBlePenLocalTime(time), callBack);
    }

    @Deprecated
    public void getBlePenInfo(CallBack callBack) {
        getBlePenInfo(getBleDeviceConnected(), callBack);
    }

    @Deprecated
    public void getBlePenInfo(BleDevice bleDevice, CallBack callBack) {
        writeData(bleDevice, BlePenCmd.getBlePenInfo(), callBack);
    }

    @Deprecated
    public void setBatteryNotifyTime(int minute, CallBack callBack) {
        setBatteryNotifyTime(getBleDeviceConnected(), minute, callBack);
    }

    @Deprecated
    public void setBatteryNotifyTime(BleDevice bleDevice, int minute, CallBack callBack) {
        writeData(bleDevice, BlePenCmd.setNotifyBatteryTime(minute), callBack);
    }

    @Deprecated
    private void sendGetBatteryStatus(BleDevice bleDevice, CallBack callBack) {
        writeData(bleDevice, BlePenCmd.getBatteryStatus(), callBack);
    }

    @Deprecated
    private void sendGetBatteryStatus(CallBack callBack) {
        writeData(getBleDeviceConnected(), BlePenCmd.getBatteryStatus(), callBack);
    }

    /**
     * Core send path: logs the hex, optionally broadcasts an HTML-formatted SEND entry, resolves
     * the device and its write characteristic, then writes through BleManager.
     */
    private void writeData(BleDevice bleDevice, byte[] data, CallBack callBack) {
        BleHCUtil.log("HcBleLog", "writeData:  " + HexUtil.formatHexString(data, false));
        if (BleConfig.setLog){// 日志广播
            long currentTimeMillis = System.currentTimeMillis();
            sendLog("<br/><font color='red'>" +
                    "---------------- SEND ----------------</font>" +
                    "<br/>" +
                    DateFormatUtil.getDate(currentTimeMillis) + ": " +
                    "<font color='#607189'>" +
                    HexUtil.formatHexString(data, false) +
                    "</font>");
        }
        // A null device falls back to the default target from getBleDeviceConnected.
        if (bleDevice == null){
            bleDevice = getBleDeviceConnected();
        }
        // Reported as callBack(false) instead of an exception when no pen is connected.
        if (bleDevice == null) {
            BleHCUtil.loge("bleDevice is NULL");
            if (callBack != null) {
                callBack.callBack(false);
            }
            return;
        }
        // Present only after operationEvent has walked this pen's services, so writes made right
        // after connect can fail here.
        BluetoothGattCharacteristic characteristic = mpWriteCharacteristic.get(bleDevice.getMac());
        if (characteristic == null) {
            BleHCUtil.loge("bleDevice not open writeCharacteristic");
            if(callBack != null){
                callBack.callBack(false);
            }
            return;
        }
        BleManager.getInstance().write(
                bleDevice,
                characteristic.getService().getUuid().toString(),
                characteristic.getUuid().toString(),
                data,
                new BleWriteCallback() {
                    // callBack(true) is invoked on each onWriteSuccess that FastBle reports, with
                    // current and total giving the progress logged here.
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        BleHCUtil.log("HcBleLog", "write success, current: " + current
                                + " total: " + total
                                + " justWrite: " + HexUtil.formatHexString(justWrite, true));
                        if (callBack == null) {
                            return;
                        }
                        callBack.callBack(true);
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        BleHCUtil.loge("onWriteFailure: " + exception.toString());
                        if (callBack == null) {
                            return;
                        }
                        callBack.callBack(false);
                    }
                }
        );
    }

    /**
     * Converts the hex string with BleHCUtil and sends it to the default target.
     */
    public void writeData(String hex, CallBack callBack) {
        writeData(null, BleHCUtil.parseHexStr2Byte(hex), callBack);
    }

    private void writeData(byte[] data) {
        writeData(data, null);
    }

    /**
     * Overloads without a flag report through onCmdListener, and those without a device target
     * getBleDeviceConnected.
     */
    public void sendDataToBlePen(Cmd cmd) {
        sendDataToBlePen(getBleDeviceConnected(), cmd);
    }

    public void sendDataToBlePen(BleDevice bleDevice, Cmd cmd) {
        sendDataToBlePen(bleDevice, cmd, true);
    }

    public void sendDataToBlePen(Cmd cmd, boolean callback) {
        sendDataToBlePen(getBleDeviceConnected(), cmd, callback);
    }

    /**
     * The flag decides whether onCmdListener receives onCmdResult with the result and the command
     * object; write failures are reported the same way as successes.
     */
    public void sendDataToBlePen(BleDevice bleDevice, Cmd cmd, boolean callback) {
        writeData(bleDevice, cmd.getData(), new CallBack() {
            @Override
            public void callBack(boolean isSuccess) {
                if (callback) {
                    if (onCmdListener == null) {
                        return;
                    }
                    onCmdListener.onCmdResult(isSuccess, cmd);
                }
            }
        });
    }

    /**
     * Applies only to bleDeviceLastConnected, choosing HIGH or BALANCED priority; with no last
     * device the stored flag changes and nothing else happens.
     */
    public void setHighPriority(boolean highPriority) {
        isHighPriority = highPriority;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setConnectionPriority(bleDeviceLastConnected, highPriority ?
                    BluetoothGatt.CONNECTION_PRIORITY_HIGH : BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
        }
    }

    /**
     * Resets the handshake flag, drops scan and connect listeners, clears the device and
     * characteristic maps and destroys BleManager when FastBle is in use.
     */
    private void close() {
        openCharacteristicSuccess = false;
        onBleScanListener = null;
        onBleConnectListener = null;
        mpDevices.clear();
        mpWriteCharacteristic.clear();
        if (mpGatt.size() > 0) {
            // Each stored gatt is closed before the map is cleared.
            for (String mac : mpGatt.keySet()) {
                BluetoothGatt gatt = mpGatt.get(mac);
                gatt.close();
            }
            mpGatt.clear();
        }
        if (useFastBle) {
            BleManager.getInstance().destroy();
        }
    }
}
