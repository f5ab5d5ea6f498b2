/*
 * Receives each dot from the pen as an AFDot through one callback.
 */
package com.galvero.pen.penmsg;

import com.galvero.structure.AFDot;

public interface IAFPenDotListener {
    void onReceiveDot(AFDot dot);
}
