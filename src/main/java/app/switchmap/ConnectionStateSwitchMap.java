/*
 * Indexed by ConnectionState ordinal, this table yields 1 for CONNECTED, 2 for DISCONNECTED and 0
 * for anything else.
 */
package app.switchmap;

import app.pen.scanner.model.ConnectionState;

public final class ConnectionStateSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[ConnectionState.values().length];

    static {
        $EnumSwitchMapping$0[ConnectionState.CONNECTED.ordinal()] = 1;
        $EnumSwitchMapping$0[ConnectionState.DISCONNECTED.ordinal()] = 2;
    }
}
