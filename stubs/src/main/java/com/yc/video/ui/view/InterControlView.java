// Stand-in for YCVideoPlayer (com.yc.video, JitPack only): a part of the controller's UI that
// follows the play state.
package com.yc.video.ui.view;

import android.view.View;

public interface InterControlView {

    void attach(BasisVideoController controller);

    View getView();

    void onPlayStateChanged(int playState);
}
