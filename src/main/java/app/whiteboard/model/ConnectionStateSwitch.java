/*
 * Switch table that gives CONNECTED case 1 and CONNECT_FAILED case 2. Every other connection state
 * maps to 0.
 */
package app.whiteboard.model;

import app.pen.scanner.model.ConnectionState;

public final class ConnectionStateSwitch {
    public static final int[] $EnumSwitchMapping$0 = new int[ConnectionState.values().length];

    static {
        $EnumSwitchMapping$0[ConnectionState.CONNECTED.ordinal()] = 1;
        $EnumSwitchMapping$0[ConnectionState.CONNECT_FAILED.ordinal()] = 2;
    }
}
