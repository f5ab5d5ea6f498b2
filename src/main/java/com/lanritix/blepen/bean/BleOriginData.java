/*
 * Holder for a list of boxed bytes.
 */
package com.lanritix.blepen.bean;

import java.util.List;

public class BleOriginData {
    public List<Byte> byteList;
}
