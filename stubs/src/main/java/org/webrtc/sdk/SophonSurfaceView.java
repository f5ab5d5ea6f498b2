// Stand-in for the AliRTC SDK's org.webrtc.sdk.SophonSurfaceView (not served here): the surface a
// local or remote video is rendered on. The stand-in engine sends no media, so it stays empty.
package org.webrtc.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SophonSurfaceView extends SurfaceView {

    public SophonSurfaceView(Context context) {
        super(context);
    }

    public SophonSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
