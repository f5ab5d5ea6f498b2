/*
 * Turns live pen events into decoded points for a registered OnGetBleDataCallBack, and forwards
 * pen info, offline-data, clear-history and battery events to their own listeners. A live stroke
 * starts with onStart, which sets isStar and bleStartData. Each onMove sample is then shifted and
 * passed to filterNoise, and onEnd replays the last move as an UP. filterNoise either runs
 * parseDot, which uses the native filter and the shared stroke state pre_stroke, s_stroke_time,
 * point and lastDot, or builds the dot itself. Both paths end in doData, which decodes the point
 * and reports it. parseStrokeInfo replays stored strokes through the same filter and doData. init
 * must run before battery reports can be broadcast.
 */
package com.lanritix.blepen.helper;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.lanritix.blepen.BleConfig;
import com.lanritix.blepen.bean.BlePenBatteryInfo;
import com.lanritix.blepen.bean.BlePenBatteryStatus;
import com.lanritix.blepen.bean.BlePenInfo;
import com.lanritix.blepen.bean.BleStartData;
import com.lanritix.blepen.bean.DotStatus;
import com.lanritix.blepen.bean.OID_DOT_VAL;
import com.lanritix.blepen.bean.OffLineDataStatus;
import com.lanritix.blepen.bean.PRE_STROKE_USEFUL_DOT_SET;
import com.lanritix.blepen.bean.PointInfo;
import com.lanritix.blepen.bean.S_STROKE_STRUCT;
import com.lanritix.blepen.bean.S_STROKE_TIME;
import com.lanritix.blepen.bean.StrokeInfo;
import com.lanritix.blepen.bean.StrokeXYInfo;
import com.lanritix.blepen.cmd.BleHCUtil;
import com.lanritix.blepen.decode.PaperInfo;
import com.lanritix.blepen.decode.PaperXYInfo;
import com.lanritix.blepen.decode.XYInfo;
import com.lanritix.blepen.format.StrokeManager;
import com.lanritix.blepen.interfaces.OnBlePenBatteryStatusCallBack;
import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;
import com.lanritix.blepen.interfaces.OnBlePenInfoCallBack;
import com.lanritix.blepen.interfaces.OnClearHistoryDataCallBack;
import com.lanritix.blepen.interfaces.OnGetBleDataCallBack;
import com.lanritix.blepen.interfaces.OnGetOfflineDataLengthCallBack;
import com.lanritix.blepen.interfaces.OnOffLineBleDataCallBack;
import com.lanritix.blepen.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BlePenDataHelper implements OnBlePenDataCallBack {

    static {
        // Loads the native library when the class loads, so filterNoiseFromJNI and initJNI can be
        // called, including the initJNI call in the constructor.
        System.loadLibrary("native-lib");
    }

    public final String TAG = BlePenDataHelper.class.getSimpleName();

    /**
     * When false, onStart, onMove and onEnd return at once, so no live stroke data reaches the
     * filter or the listener.
     */
    public boolean isGetWriteBleData = true;
    /**
     * When false, doData skips decoding and sends the raw coordinates and page as they are.
     */
    public boolean shouldDecode = true;
    /**
     * Chooses the static localDecoder over the instance decoder; only the instance decoder path
     * checks for paper resources.
     */
    public boolean isLocalDecoder = true;
    // 是否滤噪
    public boolean isFilterBleData = true;

    /**
     * Both intents are built in initIntent and stay null until init runs.
     */
    public Intent intentBatteryChange;
    public Intent intentBattery;
    /**
     * Last status from a non-standby battery report; while it is null, no change broadcast is
     * sent.
     */
    public BlePenBatteryStatus blePenBatteryStatus;

    /**
     * Set by init; while it is null, battery reports are ignored.
     */
    public Application context;

    /**
     * Each listener below may be null, and then its event is dropped.
     */
    public OnBlePenInfoCallBack onBlePenInfoCallBack;

    public OnBlePenBatteryStatusCallBack onBlePenBatteryStatusCallBack;

    public OnGetOfflineDataLengthCallBack onGetOfflineDataLengthCallBack;

    public OnClearHistoryDataCallBack onClearHistoryDataCallBack;

    public OnOffLineBleDataCallBack onOffLineBleDataCallBack;

    public OnGetBleDataCallBack onGetBleDataCallBack;

    /**
     * volatile is needed by the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    public static volatile BlePenDataHelper blePenDataHelper;

    public OnGetBleDataCallBack getOnGetBleDataCallBack() {
        return onGetBleDataCallBack;
    }


    /**
     * The String returned by initJNI is discarded; the constructor is public, so instances made
     * with new are not the shared one.
     */
    public BlePenDataHelper() {
        initJNI();
    }

    public static BlePenDataHelper getInstance() {

        // The outer check avoids locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (blePenDataHelper == null) {
            synchronized (BlePenDataHelper.class) {
                if (blePenDataHelper == null) {

                    blePenDataHelper = new BlePenDataHelper();

                }
            }
        }
        return blePenDataHelper;
    }

    // 表示当前是否按下笔
    public boolean isStar;
    // 表示当前是否松起笔
    public boolean isEnd;

    /**
     * Must run before battery reports arrive, because onGetBlePenBattery needs the context and the
     * intents built here.
     */
    public void init(Application context) {
        this.context = context;
        WriteCodeDecoder.getInstance().init(context);
        initIntent();
    }

    @SuppressLint("WrongConstant")
    private void initIntent() {
        // Both intents get the same raw flag value; lint rejects a literal where a named flag
        // constant is expected, hence the suppression.
        intentBattery = new Intent();
        intentBattery.setAction("com.lanritix.android.action.blePenBattery");
        intentBattery.addFlags(0x01000000);
        intentBatteryChange = new Intent();
        intentBatteryChange.setAction("com.lanritix.android.action.blePenBatteryChange");
        intentBatteryChange.addFlags(0x01000000);
    }


    /**
     * Only the non-local decode path uses these rectangles; doData drops points there when
     * noPaperResource reports none.
     */
    public void setPaperResource(List<PaperInfo> paperResource) {
        WriteCodeDecoder.getInstance().setSupportedRectangles(paperResource);
    }


    /**
     * Stroke state kept across calls and handed to the native filter each time; created lazily by
     * parseDot or parseStrokeInfo.
     */
    public S_STROKE_STRUCT pre_stroke;
    public S_STROKE_TIME s_stroke_time;
    /**
     * Used only as a flag: null means the next emitted dot starts a stroke.
     */
    public OID_DOT_VAL point;

    /**
     * Returns true only on the first call after point became null, and sets point so later calls
     * return false; after setDrawEnd, the next dot is DOWN and those after it are MOVE.
     */
    private boolean isDraw() {
        boolean isDown = false;
        if (point == null) {
            isDown = true;
            point = new OID_DOT_VAL();
        }
        return isDown;
    }

    private void setDrawEnd() {
        point = null;
    }

    /**
     * Last dot emitted by parseDot; it is sent again as UP when the stroke closes.
     */
    public OID_DOT_VAL lastDot = null;

    /**
     * The native filter takes new dots with the stroke state and returns the dots to emit; the
     * result may be empty and may include dots flagged isTmp.
     */
    private native List<OID_DOT_VAL> filterNoiseFromJNI(List<OID_DOT_VAL> newDotArr,
                                                        boolean isNewStroke,
                                                        S_STROKE_TIME strokeTime,
                                                        S_STROKE_STRUCT pre_stroke,
                                                        List<OID_DOT_VAL> tmpDotArray,
                                                        PRE_STROKE_USEFUL_DOT_SET sset);


    public int lastDecoderPageCode;

    public void setShouldDecode(boolean shouldDecode) {
        this.shouldDecode = shouldDecode;
    }

    public void setFilterBleData(boolean filterBleData) {
        isFilterBleData = filterBleData;
    }

    /**
     * Maps the isStar and isEnd flags to an event mode: DOWN once after onStart, UP once after
     * onEnd, otherwise MOVE.
     */
    private void filterNoise(int x, int y, int page, int typ, int pn, long t) {
        DotStatus dotStatus = DotStatus.DOWN;
        int eventMode = 0;  //  0：down   1：move   2：up
        boolean isDown = false;
        // Clearing isStar here makes only the first sample after onStart a DOWN.
        if (isStar) {
            isDown = true;
            isStar = false;
        } else if (isEnd) {
            eventMode = 2;
            isEnd = false;
            dotStatus = DotStatus.UP;
        } else {
            // Move position and stroke number are saved so onEnd can replay them, because onEnd
            // does not feed its own coordinates to the filter.
            lastX = x;
            lastY = y;
            lastStNum = pn;
            eventMode = 1;
            dotStatus = DotStatus.MOVE;
        }
        if (isFilterBleData) {
            // The filtered path gets isEnd for an UP and never starts in locked mode.
            parseDot(x, y, page, typ, pn, t, isDown, eventMode == 2, false);
        } else {
            // Unfiltered path: moves and ups take the page of the previously dispatched dot; a
            // DOWN on page 5 followed by a move reported on page 6 is sent on page 5.
            if (page == 0) {
                page = lastPageCode;
            }
            if (eventMode == 1 || eventMode == 2) {
                page = lastPageCode;
            }
            // Dropped when no page has been dispatched yet.
            if (page == 0) {
                return;
            }
            OID_DOT_VAL oid_dot_val = new OID_DOT_VAL(page, x, y, pn, t);
            oid_dot_val.setDotStatus(dotStatus);
            oid_dot_val.setCur_pressure_val(typ);
            doData(oid_dot_val, page);
        }

    }

    public int lastPageCode;
    public int lastPressureValue;

    // 对单个点滤噪后分发；抬笔时以锁定模式补发 UP 点结束笔画
    private synchronized void parseDot(int x, int y, int page, int pressurePercent, int strokeNumber, long time, boolean isDown, boolean isEnd, boolean isLocked) {
        int pressureVal = pressurePercent;
        int posX = x;
        int posY = y;
        int codeVal = page;
        int nSN = strokeNumber;
        long dotTime = time;
        // In locked mode the list stays empty, so the native call gets no new dot.
        List<OID_DOT_VAL> dotArray = new ArrayList<>();
        OID_DOT_VAL dot = new OID_DOT_VAL(codeVal, posX, posY, nSN, dotTime);
        dot.setCur_pressure_val(pressureVal);
        List<OID_DOT_VAL> tmpDotArray = new ArrayList<>();
        if (!isLocked) {
            dotArray.add(dot);
        }

        // Resets the stroke time from bleStartData at each stroke start, so onStart must have set
        // bleStartData first.
        if (s_stroke_time == null || isDown) {
            s_stroke_time = new S_STROKE_TIME((int) bleStartData.getBeginTimeS(), (int) bleStartData.getBeginTimeMS());
        }
        if (pre_stroke == null) {
            pre_stroke = new S_STROKE_STRUCT();
        }
        if (isDown) {
            // 新笔画开始
            S_STROKE_TIME stroke_time = new S_STROKE_TIME(0, 0);
            pre_stroke.setStroke_time(stroke_time);
        }
        List<OID_DOT_VAL> oid_dot_vals = new ArrayList<>();
        // The pen-up sample itself is not filtered; a locked call is made instead, with isDown
        // true and an empty list, and it emits whatever the filter returns and then closes the
        // stroke.
        if (isEnd) {
            if (!isLocked) {
                // 抬笔：以锁定模式补发结束点
                parseDot(0, 0, -1, pressureVal, 1, time, true, false, true);
                return;
            }
        } else {
            oid_dot_vals = filterNoiseFromJNI(dotArray, isDown, s_stroke_time, pre_stroke, tmpDotArray, new PRE_STROKE_USEFUL_DOT_SET());
        }
        // On an empty result the stroke stays open, unless this is the locked call, which still
        // closes it by resending lastDot as UP.
        if (oid_dot_vals.size() == 0) {
            // 表示滤除了
            if (isLocked) {
                // 补发 UP 结束当前笔画
                point = null;
                if (lastDot != null && lastDot.getDotStatus() != DotStatus.UP) {
                    lastDot.setDotStatus(DotStatus.UP);
                    doData(lastDot, lastPageCode);
                    lastDot = null;
                }
            }
            return;
        }

        int page1 = 0;
        boolean lastIsTmp = false;
        // A tmp dot followed by a non-tmp dot becomes UP and resets point; for the batch [A tmp, B
        // tmp, C] with point null, A is DOWN, B is UP and C is DOWN.
        for (int i = 0; i < oid_dot_vals.size(); i++) {
            OID_DOT_VAL val = oid_dot_vals.get(i);

            page1 = val.getCode_val();

            boolean isDown1 = isDraw();
            lastIsTmp = val.isTmp;

            val.setDotStatus(isDown1 ? DotStatus.DOWN : DotStatus.MOVE);
            pre_stroke.setCode_val(page1);
            S_STROKE_TIME stroke_time = new S_STROKE_TIME((int) bleStartData.getBeginTimeS(), (int) bleStartData.getBeginTimeMS());
            pre_stroke.setStroke_time(stroke_time);
            if (val.isTmp) {
                if (i < oid_dot_vals.size() - 1) {
                    if (!oid_dot_vals.get(i + 1).isTmp) {
                        val.setDotStatus(DotStatus.UP);
                        setDrawEnd();
                    }
                }
            }

            doData(val, page1);
        }
        // The emitted dots become the reliable dots for the next native call.
        pre_stroke.setLast_reliable_dot(oid_dot_vals);

        lastPageCode = page1;
        // Saved so onEnd can replay the pressure with the last move.
        lastPressureValue = pressureVal;
        lastDot = oid_dot_vals.get(oid_dot_vals.size() - 1);
        // A batch ending on a tmp dot, or the locked flush at pen-up, also closes the stroke.
        // lastDot is sent again as UP unless it was already marked UP in the loop.
        if (isEnd || isLocked || lastIsTmp) {
            point = null;
            if (lastDot != null && lastDot.getDotStatus() != DotStatus.UP) {
                lastDot.setDotStatus(DotStatus.UP);
                doData(lastDot, lastPageCode);
                lastDot = null;
            }
        }
    }


    /**
     * Every dot goes to onWriteMoveEvent, whatever its status (DOWN, MOVE or UP); lastPageCode is
     * updated even when the dot is later dropped.
     */
    private synchronized void doData(OID_DOT_VAL dot, int page) {
        lastPageCode = page;
        PaperXYInfo paperXYInfo;
        int pageCode = page;
        int x = dot.getX_val();
        int y = dot.getY_val();
        int pressureValue = dot.getCur_pressure_val();
        long time = dot.getTime();
        PointInfo pointInfo = new PointInfo(x, y, pageCode, pressureValue, time, dot.getDotStatus());
        if (shouldDecode) {
            if (isLocalDecoder) {
                paperXYInfo = WriteCodeDecoder.localDecoder(pointInfo);
            } else {
                if (WriteCodeDecoder.getInstance().noPaperResource()) {
                    BleHCUtil.loge("no paper resource.");
                    return;
                }
                paperXYInfo = WriteCodeDecoder.getInstance().decode(pointInfo);
            }
        } else {
            // The raw x, y and page each fill both slots of XYInfo, with no paper info.
            XYInfo info = new XYInfo(pointInfo.getX(), pointInfo.getY(), pointInfo.getX(), pointInfo.getY(), pointInfo.getPage(), pointInfo.getPage(), pointInfo.getDotStatus(), pointInfo.getPressureValue(), dot.getTime());
            paperXYInfo = new PaperXYInfo(null, info);
        }
        // A null decode result drops the point silently.
        if (paperXYInfo == null) {
            return;
        }

        if (getOnGetBleDataCallBack() == null) {
            return;
        }
        getOnGetBleDataCallBack().onWriteMoveEvent(paperXYInfo);
    }


    /**
     * Sends an outside dot straight to doData, with its own page and status, skipping the noise
     * filter.
     */
    public void setFilterDot(@NonNull OID_DOT_VAL dot) {
        int page = dot.getCode_val();
        doData(dot, page);
    }


    public void setOnOffLineBleDataCallBack(OnOffLineBleDataCallBack onOffLineBleDataCallBack) {
        this.onOffLineBleDataCallBack = onOffLineBleDataCallBack;
    }

    public void setOnBlePenBatteryStatusCallBack(OnBlePenBatteryStatusCallBack onBlePenBatteryStatusCallBack) {
        this.onBlePenBatteryStatusCallBack = onBlePenBatteryStatusCallBack;
    }

    public void setOnBlePenInfoCallBack(OnBlePenInfoCallBack onBlePenInfoCallBack) {
        this.onBlePenInfoCallBack = onBlePenInfoCallBack;
    }

    public void setOnGetBleDataCallBack(OnGetBleDataCallBack onGetBleDataCallBack) {
        this.onGetBleDataCallBack = onGetBleDataCallBack;
    }

    public void setOnClearHistoryDataCallBack(OnClearHistoryDataCallBack onClearHistoryDataCallBack) {
        this.onClearHistoryDataCallBack = onClearHistoryDataCallBack;
    }

    public void setOnGetOfflineDataLengthCallBack(OnGetOfflineDataLengthCallBack onGetOfflineDataLengthCallBack) {
        this.onGetOfflineDataLengthCallBack = onGetOfflineDataLengthCallBack;
    }

    public void setLocalDecoder(boolean localDecoder) {
        isLocalDecoder = localDecoder;
    }

    @Override
    public void onGetBlePenInfo(BlePenInfo blePenInfo) {

        // Reads the field once into a local, so the null check and the call use the same listener;
        // the handlers below do the same.
        OnBlePenInfoCallBack onBlePenInfoCallBack = this.onBlePenInfoCallBack;
        if (onBlePenInfoCallBack == null) {
            return;
        }
        onBlePenInfoCallBack.onGetBlePenInfo(blePenInfo);
    }

    @Override
    public void onGetOfflineDataStatus(OffLineDataStatus offLineDataStatus) {
        OnOffLineBleDataCallBack onOffLineBleDataCallBack = this.onOffLineBleDataCallBack;
        if (onOffLineBleDataCallBack == null) {
            return;
        }
        onOffLineBleDataCallBack.onOffLineDataStatus(offLineDataStatus);
    }

    @Override
    public void onGetOfflineDataLength(int offlineDataLength) {
        OnGetOfflineDataLengthCallBack onGetOfflineDataLengthCallBack = this.onGetOfflineDataLengthCallBack;
        if (onGetOfflineDataLengthCallBack == null) {
            return;
        }
        onGetOfflineDataLengthCallBack.onGetOfflineDataLength(offlineDataLength);

    }

    @Override
    public void onClearHistoryData(boolean isSuccess) {
        OnClearHistoryDataCallBack onClearHistoryDataCallBack = this.onClearHistoryDataCallBack;
        if (onClearHistoryDataCallBack == null) {
            return;
        }
        onClearHistoryDataCallBack.clearHistoryData(isSuccess);
    }

    /**
     * A standby report goes only to the listener. Other reports always broadcast the current
     * status, plus a change broadcast when a previous status exists and differs from it. For
     * example, status A alone gives one broadcast; A then B gives a change broadcast and a status
     * broadcast; B again gives only the status broadcast.
     */
    @Override
    public void onGetBlePenBattery(BlePenBatteryInfo blePenBatteryInfo, boolean isStandbyType) {

        if (context == null) {
            return;
        }

        if (isStandbyType) {
            OnBlePenBatteryStatusCallBack onBlePenBatteryStatusCallBack = this.onBlePenBatteryStatusCallBack;
            if (onBlePenBatteryStatusCallBack == null) {
                return;
            }
            onBlePenBatteryStatusCallBack.onBlePenBatteryStatus(blePenBatteryInfo);
        } else {
            // 发送电量广播
            if (blePenBatteryStatus != null) {
                if (blePenBatteryStatus != blePenBatteryInfo.getBlePenBatteryStatus()) {
                    intentBatteryChange.putExtra("key_battery", blePenBatteryInfo.getBlePenBatteryStatus());
                    context.getApplicationContext().sendBroadcast(intentBatteryChange);
                }
            }


            blePenBatteryStatus = blePenBatteryInfo.getBlePenBatteryStatus();
            intentBattery.putExtra("key_battery", blePenBatteryStatus);
            context.getApplicationContext().sendBroadcast(intentBattery);
        }

    }

    @Override
    public void onExceptionEvent(Exception e) {
        if (BleConfig.isLogDebug) {
            // The cause part is logged as null when there is no cause.
            LogUtils.getInstance().addLogError(e.getMessage() + ":" + (e.getCause() != null ? e.getCause().getMessage() : null));
        }
        OnGetBleDataCallBack onGetBleDataCallBack = this.onGetBleDataCallBack;
        if (onGetBleDataCallBack == null) {
            return;
        }
        onGetBleDataCallBack.onExceptionEvent(e);

    }

    /**
     * Synthetic timestamp: set to deviceTime by onStart and raised by 7 on each onMove and onEnd,
     * so deviceTime 1000 gives moves at 1007 and 1014 and the end at 1021.
     */
    public long time;
    public BleStartData bleStartData;
    public int lastX;
    public int lastY;
    public int lastStNum;

    @Override
    public void onStart(long deviceTime, long nSN, long hour, long minute) {
        if (!isGetWriteBleData) {
            return;
        }
        if (BleConfig.saveStrokeData) {
            // 初始化stroke info
            StrokeManager.getInstance().createStrokeInfo(hour, minute, nSN);
        }
        isStar = true;
        isEnd = false;
        // parseDot reads the stroke begin time from this object, so it must exist before any
        // filtered move.
        bleStartData = new BleStartData(deviceTime, hour, minute, (int) nSN);
        time = deviceTime;

        if (getOnGetBleDataCallBack() == null) {
            return;
        }
        // The DOWN event reaches the listener before any point of the stroke.
        getOnGetBleDataCallBack().onWriteDownEvent(bleStartData);

    }

    @Override
    public void onMove(int x, int y, int page, int typ, int pn) {

        if (!isGetWriteBleData) {
            return;
        }
        time += 7;

        if (BleConfig.saveStrokeData) {
            // Raw samples are saved before the drop checks below, so saved data includes samples
            // that are never drawn.
            StrokeManager.getInstance().createStrokeXYInfo(page, x, y, typ);
        }

        int localX = x;
        int localY = y;

        // A sample is dropped when both coordinates are 65535 or when the page is 0.
        if (localX == 65535 && localY == 65535) {
            return;
        }

        if (page == 0) {
            return;
        }

        // 坐标向左上平移 3，负值截为 0
        int sh = 3;
        // For example, (2, 10) becomes (-1, 7), then (0, 7).
        localX = localX - sh;
        localY = localY - sh;
        localX = localX < 0 ? 0 : localX;
        localY = localY < 0 ? 0 : localY;

        filterNoise(localX, localY, page, typ, pn, time);


    }

    /**
     * The pen's end coordinates are not drawn: the last move's position, page, pressure and stroke
     * number are replayed with isEnd set, and only the up event carries the pen's own x and y.
     */
    @Override
    public void onEnd(int x, int y, long nSN, int typ) {
        if (!isGetWriteBleData) {
            return;
        }
        if (BleConfig.saveStrokeData) {
            StrokeManager.getInstance().setStrokeInfo(x, y);
        }
        // Must be set before filterNoise so that the replay takes the UP path.
        isEnd = true;
        time += 7;
        filterNoise(lastX, lastY, lastPageCode, lastPressureValue, lastStNum, time);

        if (getOnGetBleDataCallBack() == null) {
            return;
        }
        getOnGetBleDataCallBack().onWriteUpEvent(x, y, nSN, typ);
    }

    public synchronized void parseStrokeInfo(StrokeInfo strokeInfo) {
        parseStrokeInfo(strokeInfo, false);
    }

    /**
     * Strokes are replayed in list order, and the lock keeps the batch from interleaving with
     * other synchronized calls on this instance.
     */
    public synchronized void parseStrokeInfos(List<StrokeInfo> strokeInfos) {
        for (int i = 0; i < strokeInfos.size(); i++) {
            parseStrokeInfo(strokeInfos.get(i));
        }
    }

    /**
     * Replays in two passes: the first pass, with the flag false, builds dots from the stored
     * samples, runs onStart and the filter, and emits the result; it then recurses once with the
     * flag true and an empty list to flush the filter. The flush pass never recurses and ends with
     * a synthetic up event.
     */
    public synchronized void parseStrokeInfo(StrokeInfo strokeInfo, boolean isSingleRecursionFilterNoises) {
        int pressureVal;
        int posX = 0;
        int posY = 0;
        int codeVal = 0;
        int nSN;

        long startTime;
        long dotTime;

        List<OID_DOT_VAL> dotArray = new ArrayList<>();
        int year = (int) strokeInfo.getStrokeStartrTimeS();
        int mo = (int) strokeInfo.getStrokeStartrTimeMS();
        // Joins the two parts as decimal text: S=12 and MS=345 give "12345", or 12345; a result
        // too long for a long makes parseLong throw.
        startTime = Long.parseLong("" + strokeInfo.getStrokeStartrTimeS() + strokeInfo.getStrokeStartrTimeMS());
        dotTime = 0;
        if (!isSingleRecursionFilterNoises) {
            List<StrokeXYInfo> strokeXYInfos = strokeInfo.getDotArray();
            // Passes year and mo as the hour and minute arguments, with 0 as the stroke number.
            onStart(startTime, 0, year, mo);
            for (int i = 0; i < strokeXYInfos.size(); i++) {
                codeVal = strokeXYInfos.get(i).getCodeVal();
                posX = strokeXYInfos.get(i).getX();
                posY = strokeXYInfos.get(i).getY();
                nSN = i;
                // Dot times step by 7 from startTime, so 12345 gives 12345, 12352, 12359.
                dotTime = startTime + i * 7;
                OID_DOT_VAL dot = new OID_DOT_VAL(codeVal, posX, posY, nSN, dotTime);
                pressureVal = strokeXYInfos.get(i).getPressVal();
                dot.setCur_pressure_val(pressureVal);
                dotArray.add(dot);
            }
            codeVal = 0;
        }

        // The first pass always gets a fresh stroke time; the flush pass reuses the existing one
        // unless it is null.
        if (s_stroke_time == null || !isSingleRecursionFilterNoises) {
            s_stroke_time = new S_STROKE_TIME(year, mo);
        }
        if (pre_stroke == null) {
            pre_stroke = new S_STROKE_STRUCT();
        }
        if (isSingleRecursionFilterNoises) {
            S_STROKE_TIME stroke_time = new S_STROKE_TIME(year, mo);
            pre_stroke.setStroke_time(stroke_time);
        } else {
            S_STROKE_TIME stroke_time = new S_STROKE_TIME(0, 0);
            pre_stroke.setStroke_time(stroke_time);
        }
        // The same list is passed to the native call as both the new dots and the temporary array.
        List<OID_DOT_VAL> tmpDotArray = dotArray;

        List<OID_DOT_VAL> oid_dot_vals = filterNoiseFromJNI(dotArray, true, s_stroke_time, pre_stroke, tmpDotArray, new PRE_STROKE_USEFUL_DOT_SET());
        // Even when the first pass filters out every dot, the flush pass still runs, and the flush
        // pass then sends the closing up event.
        if (oid_dot_vals == null || oid_dot_vals.size() == 0) {
            // 表示滤除了
            if (!isSingleRecursionFilterNoises) {
                parseStrokeInfo(strokeInfo, true);
            } else {
                // 模拟抬笔信号，表示一笔结束，坐标固定为 (0,0)
                if (getOnGetBleDataCallBack() == null) {
                    return;
                }
                getOnGetBleDataCallBack().onWriteUpEvent(0, 0, 0, 0);
            }
            return;
        }

        // Dots are marked as in parseDot, and the last dot of each batch is also forced to UP with
        // point reset; three non-tmp dots give DOWN, MOVE, UP.
        for (int i = 0; i < oid_dot_vals.size(); i++) {
            OID_DOT_VAL val = oid_dot_vals.get(i);
            codeVal = val.getCode_val();
            boolean isTmpDot = val.isTmp;
            val.setDotStatus(isDraw() ? DotStatus.DOWN : DotStatus.MOVE);
            if (isTmpDot) {
                if (i < oid_dot_vals.size() - 1) {
                    if (!oid_dot_vals.get(i + 1).isTmp) {
                        val.setDotStatus(DotStatus.UP);
                        setDrawEnd();
                    }
                }
            }


            if (i == oid_dot_vals.size() - 1) {
                val.setDotStatus(DotStatus.UP);
                setDrawEnd();
            }
            doData(val, codeVal);
        }
        // The page of the last emitted dot is kept for the next native call.
        pre_stroke.setCode_val(codeVal);
        pre_stroke.setLast_reliable_dot(oid_dot_vals);
        if (!isSingleRecursionFilterNoises) {
            parseStrokeInfo(strokeInfo, true);
        } else {
            // 模拟抬笔信号，表示一笔结束，坐标固定为 (0,0)
            if (getOnGetBleDataCallBack() == null) {
                return;
            }
            getOnGetBleDataCallBack().onWriteUpEvent(0, 0, 0, 0);
        }
    }

    /**
     * Called once by each constructor; its returned String is unused.
     */
    private native String initJNI();
}
