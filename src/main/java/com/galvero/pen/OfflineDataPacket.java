package com.galvero.pen;

import com.galvero.structure.AFDot;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One chunk of dots read from the pen memory, with readCnt, readedCnt and totalCnt in info.
 */
public class OfflineDataPacket {
    public ArrayList<AFDot> dots;
    public JSONObject info;
}
