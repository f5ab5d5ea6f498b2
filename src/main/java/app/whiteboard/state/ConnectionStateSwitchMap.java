/*
 * Switch table that gives CONNECTED case 1 and DISCONNECTED case 2. Every other connection state
 * maps to 0.
 */
package app.whiteboard.state;

import app.pen.scanner.model.ConnectionState;

public final class ConnectionStateSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[ConnectionState.values().length];

    static {
        $EnumSwitchMapping$0[ConnectionState.CONNECTED.ordinal()] = 1;
        $EnumSwitchMapping$0[ConnectionState.DISCONNECTED.ordinal()] = 2;
    }
}
