/*
 * Two ordinal-indexed tables give switch case numbers: CacheState FINISHED becomes 1,
 * ConnectionState CONNECTED becomes 1 and DISCONNECTED 2, and every other constant stays 0.
 */
package app.switchmap;

import app.pen.scanner.model.ConnectionState;
import app.cache.store.CacheState;

public final class TaskStateConnectionSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[CacheState.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[CacheState.FINISHED.ordinal()] = 1;
        $EnumSwitchMapping$1 = new int[ConnectionState.values().length];
        $EnumSwitchMapping$1[ConnectionState.CONNECTED.ordinal()] = 1;
        $EnumSwitchMapping$1[ConnectionState.DISCONNECTED.ordinal()] = 2;
    }
}
