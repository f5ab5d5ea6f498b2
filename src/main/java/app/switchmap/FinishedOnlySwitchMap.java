/*
 * Table by CacheState ordinal: FINISHED maps to case 1, all other constants to 0.
 */
package app.switchmap;

import app.cache.store.CacheState;

public final class FinishedOnlySwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[CacheState.values().length];

    static {
        $EnumSwitchMapping$0[CacheState.FINISHED.ordinal()] = 1;
    }
}
