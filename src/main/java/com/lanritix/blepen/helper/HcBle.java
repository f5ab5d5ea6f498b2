/*
 * Serves as the single entry point for the pen library. It is a lazily created singleton that
 * stores the Application once in init, starts the data and manager helpers, and then forwards most
 * calls to the BlePenDataHelper, BleManagerHelper or WriteCodeDecoder singletons. Raw Bluetooth
 * bytes pass through parseBlePenData into BleHCUtil, which is given BlePenDataHelper as its
 * target, and the callbacks registered here are set on that same helper. The flag setters write
 * static BleConfig fields, so they apply to every user of the library. The expected order is
 * getInstance, init, configuration and callbacks, data, then exit.
 */
package com.lanritix.blepen.helper;

import android.app.Application;
import android.util.Log;

import com.lanritix.blepen.BleConfig;
import com.lanritix.blepen.bean.CompanyInfo;
import com.lanritix.blepen.bean.StrokeInfo;
import com.lanritix.blepen.cmd.BleHCUtil;
import com.lanritix.blepen.decode.PaperInfo;
import com.lanritix.blepen.format.StrokeManager;
import com.lanritix.blepen.interfaces.OnBlePenBatteryStatusCallBack;
import com.lanritix.blepen.interfaces.OnBlePenInfoCallBack;
import com.lanritix.blepen.interfaces.OnClearHistoryDataCallBack;
import com.lanritix.blepen.interfaces.OnGetBleDataCallBack;
import com.lanritix.blepen.interfaces.OnGetOfflineDataLengthCallBack;
import com.lanritix.blepen.interfaces.OnOffLineBleDataCallBack;
import com.lanritix.blepen.interfaces.RegisterCallback;
import com.lanritix.blepen.log.LogUtils;

import java.util.List;

public class HcBle {


    public static final String TAG = "HcBle";

    /**
     * Static and shared by every caller; it also serves as the "already initialised" marker that
     * init and getInstance check.
     */
    public static Application context;
    /**
     * volatile so that a thread passing the unsynchronised null check in getInstance sees a fully
     * constructed instance from the double-checked locking.
     */
    public static volatile HcBle INSTANCE;

    public static HcBle getInstance() {
        if (INSTANCE == null) {
            synchronized (HcBle.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HcBle();
                }
            }
        } else {
            // Only an existing instance triggers this warning; the very first call creates the
            // object and returns without looking at context.
            if (context == null) {
                Log.e(TAG, "HcBle: 未初始化 init()");
            }
        }
        return INSTANCE;
    }


    /**
     * 蓝牙库初始化，只在首次传入非空上下文时生效
     *
     * @param context   上下文
     * @param multiPage 传给 BleManagerHelper 的初始化参数
     */
    public HcBle init(Application context, boolean multiPage) {
        // The first non-null Application wins; later calls, including calls after exit, leave the
        // stored context and helpers untouched and just return this for chaining.
        if (HcBle.context == null && context != null) {
            HcBle.context = context;
            //初始化数据监听
            BlePenDataHelper.getInstance().init(context);
            BleManagerHelper.getInstance().init(context, multiPage);
            // LogUtils is set up here only if isLogDebug was already true before init;
            // setLogDebug(true) covers turning it on later.
            if (BleConfig.isLogDebug) {
                LogUtils.getInstance().init(context);
            }
        }
        return this;


    }

    /**
     * 是否打开调试模式
     *
     * @param debug
     */
    public HcBle setDebug(boolean debug) {
        BleConfig.isDebug = debug;
        return this;
    }

    /**
     * @param setLog 设置是否打log
     */
    public HcBle setLog(boolean setLog) {
        BleConfig.setLog = setLog;
        return this;
    }

    /**
     * 是否存储原始数据
     *
     * @param saveBleOriginData
     */
    public HcBle setSaveBleOriginData(boolean saveBleOriginData) {
        BleConfig.saveBleOriginData = saveBleOriginData;
        return this;
    }

    /**
     * 是否存储笔迹数据
     *
     * @param saveStrokeData
     */
    public HcBle setSaveStrokeData(boolean saveStrokeData) {
        BleConfig.saveStrokeData = saveStrokeData;
        return this;
    }


    /**
     * 是否开启日志记录，开启时初始化 LogUtils
     *
     * @param isLogDebug
     */
    public void setLogDebug(boolean isLogDebug) {
        BleConfig.isLogDebug = isLogDebug;
        if (isLogDebug) {
            // Passes whatever context init stored, so calling this before init hands LogUtils a
            // null context.
            LogUtils.getInstance().init(context);
        }
    }

    /**
     * 设置是否需要解析笔迹
     *
     * @param shouldDecode
     */
    public void setShouldDecode(boolean shouldDecode) {
        // Same effect as shouldDecode below; both set the flag on BlePenDataHelper.
        BlePenDataHelper.getInstance().setShouldDecode(shouldDecode);
    }

    /**
     * 解析蓝牙上传的数据
     */
    public synchronized void parseBlePenData(String equipCode, byte[] data) {
        // synchronized on the singleton so that packets arriving from several threads are
        // converted one at a time into BlePenDataHelper.
        BleHCUtil.covertBluData(equipCode, data, BlePenDataHelper.getInstance());
    }

    public void exit() {
        // Nulls the data, offline data, offline length, battery and pen info callbacks; the
        // callback set through setOnClearHistoryDataCallBack is not changed here.
        setOnGetBleDataCallBack(null);
        setOnOfflineBleDataCallBack(null);
        setOnGetOfflineDataLengthCallBack(null);
        setOnBlePenBatteryStatusCallBack(null);
        setGetBlePenInfoCallBack(null);

        // Clears strokes held by StrokeManager, then shuts down BleManagerHelper; HcBle.context
        // stays set, so calling init again afterwards has no effect.
        StrokeManager.getInstance().clear();
        BleManagerHelper.getInstance().exit();
    }

    /**
     * 通过书写码获取页数
     *
     * @param code
     */
    public int getPageTotal(String code) {
        return WriteCodeDecoder.getInstance().getPageTotal(code);
    }

    public int getPageTotal(PaperInfo code) {
        return WriteCodeDecoder.getInstance().getPageTotal(code);
    }

    /**
     * 设置注册信息
     *
     * @param companyId
     * @param companyName
     */
    public void register(String companyId, String companyName) {
        register(companyId, companyName, null);
    }

    /**
     * 设置注册信息
     *
     * @param companyId
     * @param companyName
     */
    public void register(String companyId, String companyName, RegisterCallback callback) {
        // The two-argument register reaches this with a null callback.
        WriteCodeDecoder.getInstance().setCompanyInfo(companyId, companyName, callback);
    }

    /**
     * 获取注册信息
     */
    public CompanyInfo getCompanyInfo() {
        return WriteCodeDecoder.getInstance().getCompanyInfo();
    }


    public OnGetBleDataCallBack getOnGetBleDataCallBack() {
        return BlePenDataHelper.getInstance().getOnGetBleDataCallBack();
    }


    /**
     * 设置笔迹数据回调
     *
     * @param callBack
     */


    public void setOnGetBleDataCallBack(OnGetBleDataCallBack callBack) {
        BlePenDataHelper.getInstance().setOnGetBleDataCallBack(callBack);
    }

    public void setOnOfflineBleDataCallBack(OnOffLineBleDataCallBack callBack) {
        BlePenDataHelper.getInstance().setOnOffLineBleDataCallBack(callBack);
    }

    public void setOnGetOfflineDataLengthCallBack(OnGetOfflineDataLengthCallBack callBack) {
        BlePenDataHelper.getInstance().setOnGetOfflineDataLengthCallBack(callBack);
    }

    /**
     * 获取笔电量state回调
     *
     * @param callBack
     */
    public void setOnBlePenBatteryStatusCallBack(OnBlePenBatteryStatusCallBack callBack) {
        BlePenDataHelper.getInstance().setOnBlePenBatteryStatusCallBack(callBack);
    }

    public void setOnClearHistoryDataCallBack(OnClearHistoryDataCallBack callBack) {
        BlePenDataHelper.getInstance().setOnClearHistoryDataCallBack(callBack);
    }


    public List<PaperInfo> getPaperResource() {
        // Reads the list from WriteCodeDecoder, whereas setPaperResource hands its list to
        // BlePenDataHelper.
        return WriteCodeDecoder.getInstance().getSupportedRectangles();
    }

    public void setPaperResource(List<PaperInfo> infos) {
        BlePenDataHelper.getInstance().setPaperResource(infos);
    }

    public boolean checkInvalidPaperResource() {
        return WriteCodeDecoder.getInstance().hasInvalidPaperResource();
    }

    public void setlocalPaperResource(boolean isLocalDecoder) {
        BlePenDataHelper.getInstance().setLocalDecoder(isLocalDecoder);
    }


    public void setHighPriority(boolean priority) {
        BleManagerHelper.getInstance().setHighPriority(priority);
    }

    public int getLimitConnectSize() {
        return BleManagerHelper.getInstance().getLimitConnectSize();
    }

    public void setFilterBleData(boolean filterBleData) {
        BlePenDataHelper.getInstance().setFilterBleData(filterBleData);
    }

    public void filterStrokeInfo(StrokeInfo info){
        BlePenDataHelper.getInstance().parseStrokeInfo(info);
    }

    public void setLimitConnectSize(int limitConnectSize) {
        BleManagerHelper.getInstance().setLimitConnectSize(limitConnectSize);
    }

    public void setGetBlePenInfoCallBack(OnBlePenInfoCallBack blePenInfoCallBack) {
        BlePenDataHelper.getInstance().setOnBlePenInfoCallBack(blePenInfoCallBack);
    }

    /**
     * 设置是否需要解析笔迹
     *
     * @param shouldDecode
     */
    public void shouldDecode(boolean shouldDecode) {
        BlePenDataHelper.getInstance().setShouldDecode(shouldDecode);
    }

    /**
     * 设置写入开始
     *
     * @param x        x坐标
     * @param y        y坐标
     * @param pressure 当前压力
     */
    public void setWriteDown(long x, long y, int pressure) {
        // 以 x、y 的十进制拼接作为笔迹标识
        String code = "" + x + y;
        // Example: x = 12 and y = 345 give "12345", parsed to 12345 and passed as the stroke id
        // along with the original x and y. Different pairs can give the same id, as (123, 45) also
        // yields 12345. A negative y puts a '-' in the middle of the string, and a concatenation
        // beyond the long range is too large; in both cases Long.parseLong throws
        // NumberFormatException.
        BlePenDataHelper.getInstance().onStart(Long.parseLong(code), pressure, x, y);
    }

    /**
     * 设置写入结束
     *
     * @param x          x坐标
     * @param y          y坐标
     * @param timeMillis 时间戳
     * @param pressure   压力
     */
    public void setWriteUp(int x, int y, long timeMillis, int pressure) {
        BlePenDataHelper.getInstance().onEnd(x, y, timeMillis, pressure);
    }

    /**
     * 设置写入
     *
     * @param x             x坐标
     * @param y             y坐标
     * @param pressure      压力
     * @param accelerationX x轴加速度
     * @param timeMillis    时间戳
     */
    public void setWriteMove(int x, int y, int pressure, int accelerationX, int timeMillis) {
        BlePenDataHelper.getInstance().onMove(x, y, pressure, accelerationX, timeMillis);
    }
}
