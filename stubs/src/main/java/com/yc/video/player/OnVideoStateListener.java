// Stand-in for YCVideoPlayer (com.yc.video, JitPack only): told of play state and screen mode changes.
package com.yc.video.player;

public interface OnVideoStateListener {

    /** playerState: VideoPlayer.MODE_NORMAL or VideoPlayer.MODE_FULL_SCREEN. */
    void onPlayerStateChanged(int playerState);

    /** playState: one of the VideoPlayer.STATE_* values. */
    void onPlayStateChanged(int playState);
}
