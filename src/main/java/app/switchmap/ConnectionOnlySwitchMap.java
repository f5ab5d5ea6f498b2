/*
 * Table mapping a ConnectionState ordinal to a switch case number: CONNECTED gives 1, DISCONNECTED
 * 2, and any other constant 0.
 */
package app.switchmap;

import app.pen.scanner.model.ConnectionState;

public final class ConnectionOnlySwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[ConnectionState.values().length];

    static {
        $EnumSwitchMapping$0[ConnectionState.CONNECTED.ordinal()] = 1;
        $EnumSwitchMapping$0[ConnectionState.DISCONNECTED.ordinal()] = 2;
    }
}
