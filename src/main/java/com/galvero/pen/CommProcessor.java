/*
 * Decodes packets from the pen device that arrive through AFRawDevice callbacks, and turns them
 * into dots, pen messages and progress through the command queue on a BTLEAdt.ConnectedThread. The
 * constructor registers afeCallback and notifyDataCallback with AFRawDevice. evt parses live dots,
 * optionally grouping each stroke under a majority page id, and checks every other response code
 * against connectedThread.prevCmd to retry, advance or finish the queued command sequence.
 * queueInitCmds seeds that queue and initializes the page-sorting state, and each later response
 * drives the next step. AFEGetDots receives batches asked for by requestOfflineData, which checks
 * its range against the dotsMemoryOffset stored on response code 106.
 */
package com.galvero.pen;

import com.galvero.pen.penmsg.PenMsg;
import com.galvero.structure.AFAGetDots;
import com.galvero.structure.AFDot;
import com.galvero.util.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the parse state for one connection; connectedThread receives every decoded result and also
 * owns the command queue state (pktcmdList, prevCmd, retryCount) that evt advances.
 */
public class CommProcessor extends BasePenProcessor {

    /**
     * Live dots held while their stroke's page is unresolved; emptied once a page is chosen and at
     * each up dot, and replaced in queueInitCmds.
     */
    public ArrayList<AFDot> dotBuffer = new ArrayList<>();
    public ArrayList<Short> shortBuffer = new ArrayList<>();
    public int currentPage;
    /**
     * Starts as null; queueInitCmds sets it to false, and the sorting path in evt reads it as a
     * primitive, so queueInitCmds runs before sorted live dots arrive.
     */
    public Boolean pageResolved;
    /**
     * Static, so switching sorting on or off affects every CommProcessor at once.
     */
    public static boolean dotSortEnabled = false;


    public boolean isRunning = false;
    public BTLEAdt.ConnectedThread connectedThread;

    /**
     * One queued command: action_type is what is sent, and ret_type is the response code evt
     * expects back before it moves to the next command.
     */
    public static class PKTCMD {
        public int action_type; // 下指令
        public int ret_type;    // 設備回應
        public int reqOfflineOffset;
        public int reqOfflineLen;
        public int otaupdatesize = 0;
        /**
         * Set once the expected response has arrived, so a later mismatching packet for the same
         * prevCmd does not queue it again.
         */
        public boolean consumed = false;
        /**
         * When true, an error response with code 109 skips this command instead of raising PenMsg
         * 14.
         */
        public boolean bAllowIgnore;

        public PKTCMD(int action_type, int ret_type, boolean bAllowIgnore) {
            this.action_type = action_type;
            this.ret_type = ret_type;
            this.bAllowIgnore = bAllowIgnore;
        }

        public void consumed() {
            this.consumed = true;
        }

        public boolean isConsumed() {
            return this.consumed;
        }
    }

    /**
     * 用來接收從設備端收到的封包資訊，並轉換資料型態 並針對不同 code 作不同回應
     *
     */
    public AFRawDevice.IAFECallback afeCallback = new AFRawDevice.IAFECallback() {
        @Override
        public void evt(int bCode, byte[] abData) {

            JSONObject jsonObj = new JSONObject();

            // The device sends multi-byte fields least significant byte first; without this, every
            // short and int would be read byte-swapped.
            ByteBuffer bb = ByteBuffer.wrap(abData);
            bb.order(ByteOrder.LITTLE_ENDIAN);

            if (bCode == 101) {
                // live dot
                int dot_cnt = abData.length / 21;
                // Each dot record takes 21 bytes (2+2+4+2+2+2+4+1+2), read in this fixed order;
                // with 45 bytes, dot_cnt is 2 and the last 3 bytes are never read.
                for (int i = 0; i < dot_cnt; i++) {
                    short X = bb.getShort();
                    short Y = bb.getShort();
                    int timeStamp = bb.getInt();
                    short fx = bb.getShort();
                    short fy = bb.getShort();
                    short tiltX = bb.getShort();
                    int pageId = bb.getInt();   // int32
                    byte type = bb.get();
                    short btn = bb.getShort();

                    AFDot dot = new AFDot(X, Y, timeStamp, type, pageId, fx, fy, tiltX);
                    dot.setFieldRv1(btn);

                    // With sorting on, the dots of a stroke are held until one page id can be
                    // chosen for all of them, and each dot is then sent with that page.
                    if (dotSortEnabled) {
                        if (!pageResolved) {
                            dotBuffer.add(dot);
                            // 進行有充分的點做比較，才能判斷 pageId
                            if (dotBuffer.size() >= 3) {
                                // buffer is setup.
                                // do filtering and create a dot
                                int maxPageId = 536813567;
                                // Majority vote over the buffer: for each dot, count the buffered
                                // dots that share its page, never counting the value 536813567.
                                // With pages [P, 536813567, P], j=0 gives count 2 and picks P, j=1
                                // gives 0, and j=2 ties at 2 and is ignored.
                                int maxOccurCount = 0;
                                for (int j = 0; j < dotBuffer.size(); j++) {
                                    int count = 0;
                                    for (int k = 0; k < dotBuffer.size(); k++) {
                                        if (dotBuffer.get(k).page == dotBuffer.get(j).page && dotBuffer.get(j).page != 536813567) {
                                            count++;
                                        }
                                    }
                                    // The comparison is strict, so on a tie the page seen first in
                                    // the buffer wins.
                                    if (count > maxOccurCount) {
                                        maxPageId = dotBuffer.get(j).page;
                                        maxOccurCount = count;
                                    }
                                }
                                // If every buffered dot carries 536813567, nothing is chosen; the
                                // buffer keeps growing and the vote runs again on each new dot
                                // until the stroke ends.
                                if (maxPageId != 536813567) {
                                    currentPage = maxPageId;
                                    pageResolved = true;
                                    // The held dots are emitted in arrival order, each overwritten
                                    // with the chosen page.
                                    for (int l = 0; l < dotBuffer.size(); l++) {
                                        // we have identified this page's pageId
                                        dotBuffer.get(l).page = currentPage;
                                        connectedThread.onCreateDot(dotBuffer.get(l));
                                    }
                                    dotBuffer.clear();

                                }
                            }
                        } else {
                            // 已經就有 pageId，則fill in
                            dot.page = currentPage;
                            // Once the stroke is resolved, dots skip the buffer and get
                            // currentPage directly.
                            connectedThread.onCreateDot(dot);
                        }
                        // A type 2 dot ends the stroke. This runs after the buffering above, so
                        // the up dot itself may already sit in dotBuffer.
                        if(dot.type == 0x02) {
                            // UP dot (2), end of note
                            if (dotBuffer.size() == 2) {
                                // A stroke of exactly two buffered dots never reaches the
                                // three-dot vote, so the page is copied from whichever dot has
                                // one. If both carry 536813567, neither dot is emitted.
                                if (dotBuffer.get(0).page != 536813567) {
                                    // first dot has pageId
                                    dotBuffer.get(1).page = dotBuffer.get(0).page;
                                    connectedThread.onCreateDot(dotBuffer.get(0));
                                    connectedThread.onCreateDot(dotBuffer.get(1));
                                } else if (dotBuffer.get(1).page != 536813567) {
                                    // second dot has pageId
                                    dotBuffer.get(0).page = dotBuffer.get(1).page;
                                    connectedThread.onCreateDot(dotBuffer.get(0));
                                    connectedThread.onCreateDot(dotBuffer.get(1));
                                }
                            }
                            // Any dots still held, such as a single buffered dot, are dropped, and
                            // the next stroke resolves its page again.
                            dotBuffer.clear();
                            pageResolved = false;
                        }

                    } else {
                        // With sorting off, each dot keeps the page id it was parsed with.
                        connectedThread.onCreateDot(dot);
                    }

                }
            } else if (bCode != 127) {

                // Code 109 is an error reply. For a command without bAllowIgnore (or with no
                // prevCmd), PenMsg 14 is raised and handling stops; otherwise the command is
                // skipped and the sequence moves on.
                if (bCode == 109) {
                    if (connectedThread.prevCmd == null || !connectedThread.prevCmd.bAllowIgnore) {
                        connectedThread.onCreateMsg(new PenMsg(14));
                        return;
                    } else {
                        if (connectedThread.pktcmdList.size() <= 0) {
                            if (connectedThread.getPenStatus() == 3) {
                                connectedThread.onAfterEnNotifyEnd();
                            } else if (connectedThread.getPenStatus() == 6) {
                                connectedThread.onAfterEnNotifyEnd();
                                return;
                            }
                        } else {
                            connectedThread.sendNextCmd();
                        }
                    }
                } else if (bCode == 123 || bCode == 122) {
                    // After authorization prevCmd expects 122. On 122 it is swapped for one
                    // expecting 123, and the reply to 122 is sent further down.
                    if (bCode == 122) {
                        connectedThread.prevCmd = new PKTCMD(15, 123, true);
                    }
                } else if (connectedThread.getPenStatus() == 3 || connectedThread.getPenStatus() == 4) {
                    // The match check only runs while the pen status is 3 or 4, and it compares
                    // the incoming code with the response the last sent command expects.
                    if (connectedThread.prevCmd.ret_type != bCode) {
                        // 發現封包與預期不同, retry 這個命令
                        if (connectedThread.prevCmd.isConsumed()== false) {
                            // A fresh copy of the command goes to the front of the queue, so it is
                            // the next one sent.
                            connectedThread.pktcmdList.add(0, new PKTCMD(connectedThread.prevCmd.action_type, connectedThread.prevCmd.ret_type, connectedThread.prevCmd.bAllowIgnore));
                            // retryCount goes 0, 1, 2, and each of those resends; when a mismatch
                            // arrives with the count at 3, the sequence is abandoned with PenMsg
                            // 14. So there are three retries before failure.
                            if (connectedThread.retryCount >= 3) {
                                connectedThread.onCreateMsg(new PenMsg(14));
                                return;
                            } else {
                                connectedThread.retryCount ++;
                                connectedThread.sendNextCmd();
                            }

                        }
                    } else {
                        // A matching response resets the retry count, so each command gets its own
                        // three retries.
                        connectedThread.prevCmd.consumed();
                        connectedThread.retryCount = 0;
                        if (connectedThread.pktcmdList.size() <= 0) {
                            if (connectedThread.getPenStatus() == 3) {
                                // When the last queued command is answered in status 3, the
                                // handshake continues: prevCmd now expects code 122, and
                                // onAuthorized is called.
                                connectedThread.prevCmd = new PKTCMD(15, 122, true);
                                connectedThread.onAuthorized();
                            }
                        }   else {
                            connectedThread.sendNextCmd();
                        }
                    }
                }

                // Independent of the queue handling above, the payload of each response code is
                // decoded here and forwarded, usually as a PenMsg whose type depends on the code.
                if (bCode == 102) {
                    // get version
                    String fullVersion = new String(bb.array(), StandardCharsets.UTF_8);
                    LogUtil.e(fullVersion);

                    try {
                        jsonObj.put("STRING_FWVER", fullVersion);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PenMsg msg = new PenMsg(8, jsonObj);
                    connectedThread.onCreateMsg(msg);

                } else if (bCode == 124) {
                    // get bluetooth version
                    String curBleVersion = new String(bb.array(), StandardCharsets.UTF_8);
                    try {
                        jsonObj.put("STRING_PEN_BLEVERSION", curBleVersion);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PenMsg msg = new PenMsg(16, jsonObj);
                    connectedThread.onCreateMsg(msg);

                } else if (bCode == 103) {
                    // get battery
                    short batteryState = bb.getShort();
                    try {
                        jsonObj.put("INT_BATT_VAL", batteryState);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    PenMsg msg = new PenMsg(7, jsonObj);
                    connectedThread.onCreateMsg(msg);
                } else if (bCode == 104) {

                    try {
                        int totalSpace = bb.getInt();
                        connectedThread.onGetTotalSpace(totalSpace);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else if (bCode == 105) {
                    // The first byte equal to 1 means success; any other value is false.
                    boolean result = bb.get() == 1;
                    try {
                        jsonObj.put("result", result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    PenMsg msg = new PenMsg(11, jsonObj);
                    connectedThread.onCreateMsg(msg);
                } else if (bCode == 106) {
                    int offset = bb.getInt();
                    try {
                        jsonObj.put("INT_DOTS_MEMORY_OFFSET", offset);
                        // Stored so that requestOfflineData can check requested ranges against it.
                        dotsMemoryOffset = offset;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }


                    // Before the connection is established, the offset goes to _SetPenCount
                    // (unless AppConfig.isTestMode) and no message is raised.
                    if (!connectedThread.getIsEstablished()) {
                        if (!AppConfig.isTestMode)
                            connectedThread._SetPenCount(offset);
                        return;
                    }
                    if (connectedThread.isReqUsedAmount()) {
                        connectedThread.onGetOfflineDotsCnt();
                    } else {
                        PenMsg msg = new PenMsg(9, jsonObj);
                        connectedThread.onCreateMsg(msg);
                    }

                } else if (bCode == 107 || bCode == 108) {
                    // nothing to do
                } else if (bCode == 128) {
                    // Here the meaning is the reverse of code 105: a first byte of 0 means
                    // success.
                    boolean result = bb.get() == 0;
                    try {
                        jsonObj.put("AFE_SetWorkingModeResult", result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    PenMsg msg = new PenMsg(4354, jsonObj);
                    connectedThread.onCreateMsg(msg);
                } else if (bCode == 126) {

                    int state = bb.getInt();
                    try {
                        jsonObj.put("AFE_GetWorkingModeResult", state);
                        LogUtil.d("AFE_GetWorkingMode"+jsonObj.getInt("AFE_GetWorkingModeResult"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    PenMsg msg = new PenMsg(4353, jsonObj);
                    connectedThread.onCreateMsg(msg);
                } else if (bCode == 125) {
                    try {
                        // Payload is three single bytes: mode, return code and fail code, in that
                        // order.
                        byte mode = bb.get();
                        byte retCode = bb.get();
                        byte failCode = bb.get();

                        jsonObj.put("AFE_WORKINGMODE", mode);
                        jsonObj.put("AFE_CalibResult_RETCODE", retCode);
                        jsonObj.put("AFE_CalibResult_FAILCODE", failCode);

                        String failMsg = "";
                        // Each listed return code maps to a fixed text; 65 and 66 share one text,
                        // 68 to 70 share another, and any other code leaves the text empty.
                        switch (retCode) {
                            case 49:
                                failMsg += "T01\u5524\u9192\u5931\u8d25";
                                break;
                            case 50:
                                failMsg += "T01\u6821\u6b63cmd\u65e0\u56de\u5e94\u6216\u56de\u5e94\u9519\u8bef";
                                break;
                            case 51:
                                failMsg += "\u56de\u62a5\u6821\u6b63\u7ed3\u679c\u8d85\u65f6";
                                break;
                            case 52:
                                failMsg += "\u6821\u6b63\u503c3\u8d85\u51fa\u8303\u56f4 param3L<0x1E";
                                break;
                            case 53:
                                failMsg += "\u6821\u6b63\u503c3\u8d85\u51fa\u8303\u56f4 param3L>0x82";
                                break;
                            case 54:
                                failMsg += "\u6821\u6b63\u503c3\u8d85\u51fa\u8303\u56f4 param3H<0x00";
                                break;
                            case 55:
                                failMsg += "\u6821\u6b63\u503c3\u8d85\u51fa\u8303\u56f4 param3H>0x45";
                                break;
                            case 65:
                            case 66:
                                failMsg += "sensor fail";
                                break;
                            case 68:
                            case 69:
                            case 70:
                                failMsg += "IRED fail";
                                break;
                            case 72:
                                failMsg += "\u7d44\u88dd\u7570\u5e38";
                                break;
                            default:
                                break;
                        }

                        jsonObj.put("AFE_CalibResult_FAILMSG", failMsg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    PenMsg msg = new PenMsg(4352, jsonObj);
                    connectedThread.onCreateMsg(msg);
                } else if (bCode == 109) {
                    // This second 109 check is reached only when the earlier 109 branch did not
                    // return, which needs prevCmd.bAllowIgnore to be true, so it returns here.
                    if (connectedThread.prevCmd.bAllowIgnore) return;

                    PenMsg msg = new PenMsg(14);
                    connectedThread.onCreateMsg(msg);
                } else if (bCode == 122) {
                    // send the lower-cased second half of the connected name's suffix
                    ConnectedPenInfo connected = CommProcessor.this.getConnectionHandle().getConnected();
                    // The suffix is the connected name after its prefix; an ASCII slice of it is
                    // sent back to the device as the answer to code 122.
                    String suffix = connected.name.substring(connected.namePrefix.length());
                    String firstHalf = suffix.substring(0, suffix.length() / 2).toLowerCase();
                    // This slice runs from index length/2 - 1 to the end and is lower-cased before
                    // being encoded.
                    String secondHalf = suffix.substring(suffix.length() / 2 - 1, suffix.length()).toLowerCase();
                    firstHalf.getBytes(StandardCharsets.US_ASCII);
                    byte[] secondHalfBytes = secondHalf.getBytes(StandardCharsets.US_ASCII);
                    // Only secondHalfBytes is sent; firstHalf is computed but its bytes are not
                    // kept.
                    AFRawDevice.AFDo1(PenUtil.cmdDevice, secondHalfBytes, 2);
                } else if (bCode == 123) {
                    // Code 123 closes the handshake that code 122 opened.
                    connectedThread.onAfterEnNotifyEnd();
                } else if (bCode == 129) {
                    // 回應封包長度
                    CommProcessor.this.getConnectionHandle().onOTASizeReceived(bb.getInt());
                } else if (bCode == 130) {
                    // 回應 OTA write OK or not
                    CommProcessor.this.getConnectionHandle().onOTAWriteUpdate(bb.getShort(), bb.get() == 1);
                } else if (bCode == 131) {
                    // A first byte equal to 1 means the device accepted the start of the firmware
                    // update.
                    CommProcessor.this.getConnectionHandle().onStartUpdateFW(bb.get() == 1);
                } else if (bCode == 132) {
                    // The progress value is passed on as the raw signed byte.
                    CommProcessor.this.getConnectionHandle().onUpdateFWProgress(bb.get());
                } else if (bCode == 133) {
                    // The calibration text is built from the raw abData rather than through the
                    // ByteBuffer.
                    String para = PenUtil.bytesToString(abData);
                    try {
                        jsonObj.put("STRING_CALIBPARA", para);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PenMsg msg = new PenMsg(17, jsonObj);
                    connectedThread.onCreateMsg(msg);
                }
            }

        }

        @Override
        public void AFEGetDots(int readCnt, int readedCnt, int totalCnt, int reserved, byte[] data) {

            // Offline batches use the same little-endian 21-byte dot layout as live dots, but no
            // page sorting is applied to them.
            ByteBuffer bb = ByteBuffer.wrap(data);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            int dot_cnt = data.length / 21;
            JSONObject jsonObj = new JSONObject();

            try {
                jsonObj.put("readCnt", readCnt);
                jsonObj.put("readedCnt", readedCnt);
                jsonObj.put("totalCnt", totalCnt);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // When readedCnt reaches totalCnt, the batch is the last one, and the global data
            // state is set to ready before the dots are delivered.
            if (readedCnt == totalCnt) {
                PenUtil.dataState = PenUtil.DATA_READY;
            }


            ArrayList<AFDot> dataArray = new ArrayList<AFDot>();
            OfflineDataPacket offlineData = new OfflineDataPacket();
            offlineData.dots = dataArray;
            offlineData.info = jsonObj;
            // Dots are added in payload order; any trailing bytes beyond a whole 21-byte record
            // are ignored.
            for (int i = 0; i < dot_cnt; i++) {
                short X = bb.getShort();
                short Y = bb.getShort();
                int timeStamp = bb.getInt();
                short fx = bb.getShort();
                short fy = bb.getShort();
                short tiltX = bb.getShort();
                int pageId = bb.getInt();   // int32
                byte type = bb.get();
                short btn = bb.getShort();
                AFDot dot = new AFDot(X, Y, timeStamp, type, pageId, fx, fy, tiltX);
                dot.setFieldRv1(btn);
                dataArray.add(dot);
            }

            // Counts and dots travel together, so the receiver can track progress from info.
            connectedThread.onCreateOfflineData(offlineData);
        }


        @Override
        public void offlineDataDidReceivePenData(AFDot[] dots) {

        }

    };


    /**
     * Field initializers run before the constructor body, so notifyDataCallback already exists
     * here even though it is declared below. Both callbacks are registered with AFRawDevice's
     * static setters.
     */
    public CommProcessor(BTLEAdt.ConnectedThread connectedThread) {
        super();
        this.connectedThread = connectedThread;
        AFRawDevice.AFSetAFECallback(this.afeCallback);
        AFRawDevice.AFSetNotifyDataDelegate(notifyDataCallback);
    }


    public AFRawDevice.IAFNotifyDataCallback notifyDataCallback =

            new AFRawDevice.IAFNotifyDataCallback() {
                @Override
                public void NotifyPenData(long id, byte[] bytes, int len) {

                    // id and len are not used; the whole bytes array is wrapped and queued for
                    // writing to the device.
                    connectedThread.write(new PenDataPacket(bytes, 0));
                }
            };

    @Override
    public IAFConnectionHandle getConnectionHandle() {
        return connectedThread;
    }

    /**
     * Returns false for every command value.
     */
    public boolean isCmdAllowed(int cmd) {
        return false;
    }

    public String getModelName() {
        return "pen1";
    }

    @Override
    public void onReset() {
    }

    public void onConnectionClosed() {
    }

    @Override
    public boolean requestOfflineData(int offset, long count) {

        LogUtil.e("requestOfflineDataWithRange o"+offset+" c"+count);
        // check, memoryOffset must greater than 0

        if (count <= 0 || dotsMemoryOffset <= 0 || count > dotsMemoryOffset || offset < 0 || offset > dotsMemoryOffset || offset + count > dotsMemoryOffset) return false;

        // Reaching here means count is between 1 and dotsMemoryOffset, and offset + count stays
        // within it. The sum is computed as a long, so a large count cannot wrap around. With
        // dotsMemoryOffset 100, offset 90 and count 20 gives 110, which is rejected.
        AFAGetDots abdtReqGetDots = new AFAGetDots();
        abdtReqGetDots.count = (int) count;
        abdtReqGetDots.offset = (int) offset;

        // Action 8 asks the device for the range; the dots come back through
        // afeCallback.AFEGetDots.
        AFRawDevice.AFDoAction(PenUtil.actionDevice, 8, abdtReqGetDots);

        return true;

    }

    public void queueInitCmds() {

        // Resets the stroke state so that dots buffered on an earlier connection are not voted on
        // again.
        dotBuffer = new ArrayList<>();
        pageResolved = false;

        shortBuffer.clear();

        //queue fw version cmd
        connectedThread.addCmd(new PKTCMD(3, 102, false));

        //queue memory offset cmd
        connectedThread.addCmd(new PKTCMD(7, 106, false));

        //queue memory 總容量 cmd
        connectedThread.addCmd(new PKTCMD(5, 104, false));

        // Five commands are queued in order: firmware version (102), memory offset (106), total
        // space (104), code 124 and battery (103). Only the last two may be skipped on a 109
        // error. The final sendNextCmd sends the first one, and evt sends each of the rest as the
        // previous response matches.
        connectedThread.addCmd(new PKTCMD(10, 124, true));

        //queue battery cmd
        connectedThread.addCmd(new PKTCMD(15, 103, true));

        //send the first cmd on the queue
        connectedThread.sendNextCmd();
    }

}
