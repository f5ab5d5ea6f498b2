package com.lanritix.blepen.interfaces;

import com.lanritix.blepen.bean.BleStartData;
import com.lanritix.blepen.decode.PaperXYInfo;

/**
 * 笔迹数据回调：落笔、书写中的点、抬笔以及解析中的异常
 */
public interface OnGetBleDataCallBack {

    /**
     * 落笔
     */
    void onWriteDownEvent(BleStartData bleStartData);

    /**
     * 解析后的点（按下、移动、抬起）
     */
    void onWriteMoveEvent(PaperXYInfo paperXYInfo);

    /**
     * 抬笔
     */
    void onWriteUpEvent(int x, int y, long nSN, int typ);

    /**
     * 数据解析异常
     */
    void onExceptionEvent(Exception e);
}
