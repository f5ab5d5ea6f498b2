/*
 * Takes a packet and, when it has at least five bytes, reads its byte 4; it reports nothing to the
 * callback.
 */
package com.lanritix.blepen.cmdhandler;

import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;

public class SendBackHandler extends CmdHandler {

    public SendBackHandler(byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        super(data, onBlePenDataCallBack);
    }

    @Override
    public void execute() {
        if (data.length < 5) return;
        byte key = data[4];
    }
}
