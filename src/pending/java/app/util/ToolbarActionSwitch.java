/*
 * Switch table for toolbar actions. CLASS_AUTHORITY, CLOSE_CLASSROOM, ADD_WHITEBOARD and
 * UNDO_HANDWRITING map to cases 1 to 4 in that order, and any other action maps to 0.
 */
package app.util;

public final class ToolbarActionSwitch {
    public static final int[] $EnumSwitchMapping$0 = new int[ClassroomToolbar.Action.values().length];

    static {
        $EnumSwitchMapping$0[ClassroomToolbar.Action.CLASS_AUTHORITY.ordinal()] = 1;
        $EnumSwitchMapping$0[ClassroomToolbar.Action.CLOSE_CLASSROOM.ordinal()] = 2;
        $EnumSwitchMapping$0[ClassroomToolbar.Action.ADD_WHITEBOARD.ordinal()] = 3;
        $EnumSwitchMapping$0[ClassroomToolbar.Action.UNDO_HANDWRITING.ordinal()] = 4;
    }
}
