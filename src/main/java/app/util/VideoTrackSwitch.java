/*
 * Lookup table that maps each video track's ordinal to a switch case from 1 to 4. Any track not
 * listed maps to 0.
 */
package app.util;

import com.alivc.rtc.AliRtcEngine;

public final class VideoTrackSwitch {
    public static final int[] $EnumSwitchMapping$0 = new int[AliRtcEngine.AliRtcVideoTrack.values().length];

    static {
        $EnumSwitchMapping$0[AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo.ordinal()] = 1;
        $EnumSwitchMapping$0[AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera.ordinal()] = 2;
        $EnumSwitchMapping$0[AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen.ordinal()] = 3;
        $EnumSwitchMapping$0[AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth.ordinal()] = 4;
    }
}
