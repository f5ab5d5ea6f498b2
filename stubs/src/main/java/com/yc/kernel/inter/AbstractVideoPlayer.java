// Stand-in for YCVideoPlayer's kernel type (com.yc.kernel, JitPack only). Here it is only the type
// bound of VideoPlayer: the stand-in VideoPlayer plays through Android's VideoView/MediaPlayer.
package com.yc.kernel.inter;

public abstract class AbstractVideoPlayer {
}
