/*
 * Lookup from ConnectionState ordinal to case number: CONNECTED is 1, DISCONNECTED is 2, and every
 * unlisted constant stays 0.
 */
package app.switchmap;

import app.pen.scanner.model.ConnectionState;

public final class ConnectionStateOnlySwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[ConnectionState.values().length];

    static {
        $EnumSwitchMapping$0[ConnectionState.CONNECTED.ordinal()] = 1;
        $EnumSwitchMapping$0[ConnectionState.DISCONNECTED.ordinal()] = 2;
    }
}
