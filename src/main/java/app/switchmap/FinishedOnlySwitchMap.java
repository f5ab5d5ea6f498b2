package app.switchmap;

import pen.sdk.task.TaskState;

public final class FinishedOnlySwitchMap {
    /**
     * Indexed by ordinal: FINISHED is case 1, every other state 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[TaskState.values().length];

    static {
        $EnumSwitchMapping$0[TaskState.FINISHED.ordinal()] = 1;
    }
}
