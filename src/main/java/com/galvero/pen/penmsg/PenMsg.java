package com.galvero.pen.penmsg;

import org.json.JSONObject;

/**
 * A message from the pen connection. penMsgType tells what happened (2 connected, 3 connect
 * failed, 4 disconnected, 6 authorization failed, 7 battery, 8 firmware version, 9 dots in
 * memory, 10 flash used, 11 offline data deleted, 14 error, 16 bluetooth version, 17 calibration);
 * the content carries the values under the JsonTag keys.
 */
public class PenMsg {
    public int penMsgType;
    public JSONObject content;

    public PenMsg(int penMsgType) {
        this(penMsgType, new JSONObject());
    }

    public PenMsg(int penMsgType, JSONObject content) {
        this.penMsgType = penMsgType;
        this.content = content;
    }

    public int getPenMsgType() {
        return penMsgType;
    }

    public JSONObject getContentByJSONObject() {
        return content;
    }

    @Override
    public String toString() {
        return "PenMsg{" + penMsgType + ", " + content + '}';
    }
}
