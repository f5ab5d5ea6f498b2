package app.switchmap;

import app.pen.PenOperation;
import app.pen.PenToolItem;

import com.weldadex.lib.pen.ui.view.StrokeView;

import app.pen.scanner.model.ConnectionState;

public final class PenToolSwitchMap {
    /**
     * Each array is indexed by an enum ordinal and holds a case number. Constants left unset stay
     * 0, which matches no case.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[StrokeView.DrawMode.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;
    public static final int[] $EnumSwitchMapping$4;
    public static final int[] $EnumSwitchMapping$5;
    public static final int[] $EnumSwitchMapping$6;

    static {
        $EnumSwitchMapping$0[StrokeView.DrawMode.MARK.ordinal()] = 1;
        $EnumSwitchMapping$0[StrokeView.DrawMode.ERASER.ordinal()] = 2;
        // Mark and stroke only; ERASER is unset here, so it reads 0.
        $EnumSwitchMapping$1 = new int[StrokeView.DrawMode.values().length];
        $EnumSwitchMapping$1[StrokeView.DrawMode.MARK.ordinal()] = 1;
        $EnumSwitchMapping$1[StrokeView.DrawMode.STROKE.ordinal()] = 2;
        // Arrays 2, 3 and 4 repeat the same pen 1, mark 2 numbering.
        $EnumSwitchMapping$2 = new int[PenOperation.values().length];
        $EnumSwitchMapping$2[PenOperation.OPERATION_PEN.ordinal()] = 1;
        $EnumSwitchMapping$2[PenOperation.OPERATION_MARK.ordinal()] = 2;
        $EnumSwitchMapping$3 = new int[PenOperation.values().length];
        $EnumSwitchMapping$3[PenOperation.OPERATION_PEN.ordinal()] = 1;
        $EnumSwitchMapping$3[PenOperation.OPERATION_MARK.ordinal()] = 2;
        $EnumSwitchMapping$4 = new int[PenOperation.values().length];
        $EnumSwitchMapping$4[PenOperation.OPERATION_PEN.ordinal()] = 1;
        $EnumSwitchMapping$4[PenOperation.OPERATION_MARK.ordinal()] = 2;
        // The eight colours take 1 to 8, clearing takes 9 and the three widths take 10 to 12.
        $EnumSwitchMapping$5 = new int[PenToolItem.values().length];
        $EnumSwitchMapping$5[PenToolItem.COLOR_BLACK.ordinal()] = 1;
        $EnumSwitchMapping$5[PenToolItem.COLOR_PURPLE.ordinal()] = 2;
        $EnumSwitchMapping$5[PenToolItem.COLOR_LAKE_BLUE.ordinal()] = 3;
        $EnumSwitchMapping$5[PenToolItem.COLOR_SKY_BLUE.ordinal()] = 4;
        $EnumSwitchMapping$5[PenToolItem.COLOR_GREEN.ordinal()] = 5;
        $EnumSwitchMapping$5[PenToolItem.COLOR_YELLOW.ordinal()] = 6;
        $EnumSwitchMapping$5[PenToolItem.COLOR_ORANGE.ordinal()] = 7;
        $EnumSwitchMapping$5[PenToolItem.COLOR_RED.ordinal()] = 8;
        $EnumSwitchMapping$5[PenToolItem.CLEAR_STROKE.ordinal()] = 9;
        $EnumSwitchMapping$5[PenToolItem.WIDTH_FIRST.ordinal()] = 10;
        $EnumSwitchMapping$5[PenToolItem.WIDTH_SECOND.ordinal()] = 11;
        $EnumSwitchMapping$5[PenToolItem.WIDTH_THIRD.ordinal()] = 12;
        // Reordering an enum shifts its ordinals but keeps these case numbers.
        $EnumSwitchMapping$6 = new int[ConnectionState.values().length];
        $EnumSwitchMapping$6[ConnectionState.CONNECTED.ordinal()] = 1;
        $EnumSwitchMapping$6[ConnectionState.DISCONNECTED.ordinal()] = 2;
    }
}
