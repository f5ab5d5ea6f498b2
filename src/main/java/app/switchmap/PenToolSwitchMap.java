/*
 * Seven lookup tables, built once in the static block when the class loads, turn enum constants
 * into small case numbers for switches over StrokeView edit modes, board operations, stroke
 * options and connection state. Each array is sized by its enum's values().length and indexed by
 * ordinal(), so a constant's case number does not depend on where it sits in its enum. Any
 * constant a table does not list keeps the default 0, which matches no numbered case.
 */
package app.switchmap;

import app.whiteboard.model.BoardOperation;
import app.whiteboard.model.StrokeOption;

import com.weldadex.lib.pen.ui.view.StrokeView;

import app.pen.scanner.model.ConnectionState;

public final class PenToolSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[StrokeView.EditMode.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;
    public static final int[] $EnumSwitchMapping$4;
    public static final int[] $EnumSwitchMapping$5;
    public static final int[] $EnumSwitchMapping$6;

    static {
        // Table 0 numbers MARK as 1 and ERASER as 2; STROKE and any other mode stay 0 here.
        $EnumSwitchMapping$0[StrokeView.EditMode.MARK.ordinal()] = 1;
        $EnumSwitchMapping$0[StrokeView.EditMode.ERASER.ordinal()] = 2;
        // Table 1 covers the same enum with a different pairing: MARK is 1 but STROKE, not ERASER,
        // is 2, so ERASER reads 0.
        $EnumSwitchMapping$1 = new int[StrokeView.EditMode.values().length];
        $EnumSwitchMapping$1[StrokeView.EditMode.MARK.ordinal()] = 1;
        $EnumSwitchMapping$1[StrokeView.EditMode.STROKE.ordinal()] = 2;
        // Tables 2, 3 and 4 hold the same OPERATION_PEN→1, OPERATION_MARK→2 mapping as separate
        // arrays, so a change to one does not reach the others.
        $EnumSwitchMapping$2 = new int[BoardOperation.values().length];
        $EnumSwitchMapping$2[BoardOperation.OPERATION_PEN.ordinal()] = 1;
        $EnumSwitchMapping$2[BoardOperation.OPERATION_MARK.ordinal()] = 2;
        $EnumSwitchMapping$3 = new int[BoardOperation.values().length];
        $EnumSwitchMapping$3[BoardOperation.OPERATION_PEN.ordinal()] = 1;
        $EnumSwitchMapping$3[BoardOperation.OPERATION_MARK.ordinal()] = 2;
        $EnumSwitchMapping$4 = new int[BoardOperation.values().length];
        $EnumSwitchMapping$4[BoardOperation.OPERATION_PEN.ordinal()] = 1;
        $EnumSwitchMapping$4[BoardOperation.OPERATION_MARK.ordinal()] = 2;
        // Twelve options numbered 1 to 12: the eight colours first, then CLEAR_STROKE as 9 and the
        // three widths as 10 to 12; for example, COLOR_RED reads 8.
        $EnumSwitchMapping$5 = new int[StrokeOption.values().length];
        $EnumSwitchMapping$5[StrokeOption.COLOR_BLACK.ordinal()] = 1;
        $EnumSwitchMapping$5[StrokeOption.COLOR_PURPLE.ordinal()] = 2;
        $EnumSwitchMapping$5[StrokeOption.COLOR_LAKE_BLUE.ordinal()] = 3;
        $EnumSwitchMapping$5[StrokeOption.COLOR_SKY_BLUE.ordinal()] = 4;
        $EnumSwitchMapping$5[StrokeOption.COLOR_GREEN.ordinal()] = 5;
        $EnumSwitchMapping$5[StrokeOption.COLOR_YELLOW.ordinal()] = 6;
        $EnumSwitchMapping$5[StrokeOption.COLOR_ORANGE.ordinal()] = 7;
        $EnumSwitchMapping$5[StrokeOption.COLOR_RED.ordinal()] = 8;
        $EnumSwitchMapping$5[StrokeOption.CLEAR_STROKE.ordinal()] = 9;
        $EnumSwitchMapping$5[StrokeOption.WIDTH_FIRST.ordinal()] = 10;
        $EnumSwitchMapping$5[StrokeOption.WIDTH_SECOND.ordinal()] = 11;
        $EnumSwitchMapping$5[StrokeOption.WIDTH_THIRD.ordinal()] = 12;
        // Table 6 gives connection state cases: CONNECTED 1, DISCONNECTED 2, others 0.
        $EnumSwitchMapping$6 = new int[ConnectionState.values().length];
        $EnumSwitchMapping$6[ConnectionState.CONNECTED.ordinal()] = 1;
        $EnumSwitchMapping$6[ConnectionState.DISCONNECTED.ordinal()] = 2;
    }
}
