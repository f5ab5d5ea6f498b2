// Stand-in for YCVideoPlayer (com.yc.video, JitPack only): where a VideoPlayer keeps the play
// position of each url, so playback resumes where it stopped.
package com.yc.video.tool;

public abstract class BaseProgressManager {

    public abstract void saveProgress(String url, long progress);

    public abstract long getSavedProgress(String url);
}
