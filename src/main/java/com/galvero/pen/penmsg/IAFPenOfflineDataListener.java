package com.galvero.pen.penmsg;

import com.galvero.structure.AFDot;

import org.json.JSONObject;

import java.util.List;

public interface IAFPenOfflineDataListener {
    /**
     * One chunk of offline dots; info holds readCnt, readedCnt and totalCnt.
     */
    void offlineDataDidReceivePenData(List<AFDot> dots, JSONObject info);
}
