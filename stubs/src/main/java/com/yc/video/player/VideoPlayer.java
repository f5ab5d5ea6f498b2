// Stand-in for YCVideoPlayer (com.yc.video, JitPack only): a video view that plays a url through
// Android's VideoView (MediaPlayer), shows a BasisVideoController on top, keeps the play position
// in a BaseProgressManager, reports play state and screen mode, and can go full screen.
package com.yc.video.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.yc.kernel.inter.AbstractVideoPlayer;
import com.yc.video.tool.BaseProgressManager;
import com.yc.video.ui.view.BasisVideoController;

public class VideoPlayer<P extends AbstractVideoPlayer> extends FrameLayout {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;

    /**
     * This stub has only the normal and full screen modes. YCVideoPlayer also has a tiny window
     * mode, which is never reported here.
     */
    public static final int MODE_NORMAL = 1001;
    public static final int MODE_FULL_SCREEN = 1002;

    /** Holds the video and the controller; it moves into the window's decor view in full screen. */
    private final FrameLayout mPlayerContainer;
    /**
     * In every case in this stub, playback goes through this Android VideoView, and the type
     * parameter P selects no kernel. In YCVideoPlayer, the player's factory creates the P kernel
     * that does the playing.
     */
    private final VideoView mVideoView;
    private BasisVideoController mController;
    private BaseProgressManager mProgressManager;
    private OnVideoStateListener mStateListener;
    private String mUrl;
    private int mPlayState = STATE_IDLE;
    private int mPlayerState = MODE_NORMAL;
    private long mPendingSeek;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlayerContainer = new FrameLayout(context);
        mPlayerContainer.setBackgroundColor(0xFF000000);
        mVideoView = new VideoView(context);
        mPlayerContainer.addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mVideoView.setOnPreparedListener(mp -> {
            setPlayState(STATE_PREPARED);
            long position = mPendingSeek > 0 ? mPendingSeek
                    : mProgressManager != null ? mProgressManager.getSavedProgress(mUrl) : 0;
            mPendingSeek = 0;
            if (position > 0) {
                mVideoView.seekTo((int) position);
            }
            mVideoView.start();
            setPlayState(STATE_PLAYING);
        });
        mVideoView.setOnCompletionListener(mp -> {
            // A finished video starts from the beginning next time.
            if (mProgressManager != null) {
                mProgressManager.saveProgress(mUrl, 0);
            }
            setPlayState(STATE_COMPLETED);
        });
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            setPlayState(STATE_ERROR);
            return true;
        });
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setController(BasisVideoController controller) {
        if (mController != null) {
            mPlayerContainer.removeView(mController);
        }
        mController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            mPlayerContainer.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controller.setPlayState(mPlayState);
            controller.setPlayerState(mPlayerState);
        }
    }

    public void setProgressManager(BaseProgressManager progressManager) {
        mProgressManager = progressManager;
    }

    public void setOnStateChangeListener(OnVideoStateListener listener) {
        mStateListener = listener;
    }

    /** Starts preparing the url from the idle, error or completed state; resumes when paused. */
    public void start() {
        if (mPlayState == STATE_PAUSED) {
            resume();
        } else if ((mPlayState == STATE_IDLE || mPlayState == STATE_ERROR || mPlayState == STATE_COMPLETED)
                && mUrl != null && !mUrl.isEmpty()) {
            mVideoView.setVideoURI(Uri.parse(mUrl));
            setPlayState(STATE_PREPARING);
        }
    }

    /** Plays a finished video again from the beginning. */
    public void replay() {
        if (mPlayState == STATE_COMPLETED) {
            mVideoView.seekTo(0);
            mVideoView.start();
            setPlayState(STATE_PLAYING);
        } else {
            start();
        }
    }

    public void pause() {
        if (mPlayState == STATE_PLAYING) {
            saveProgress();
            mVideoView.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (mPlayState == STATE_PAUSED) {
            mVideoView.start();
            setPlayState(STATE_PLAYING);
        }
    }

    /** Stops playback and frees the media player; the url stays, so start() plays it again. */
    public void release() {
        if (mPlayState != STATE_IDLE) {
            saveProgress();
            mVideoView.stopPlayback();
            mPendingSeek = 0;
            setPlayState(STATE_IDLE);
        }
    }

    public void seekTo(long position) {
        if (isPrepared()) {
            mVideoView.seekTo((int) position);
        } else {
            mPendingSeek = position;
        }
    }

    public long getDuration() {
        return isPrepared() ? mVideoView.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return isPrepared() ? mVideoView.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return mPlayState == STATE_PLAYING;
    }

    public int getCurrentPlayState() {
        return mPlayState;
    }

    public int getCurrentPlayerState() {
        return mPlayerState;
    }

    public boolean isFullScreen() {
        return mPlayerState == MODE_FULL_SCREEN;
    }

    /** Leaves full screen and returns true; returns false when there is nothing to undo. */
    public boolean onBackPressed() {
        if (isFullScreen() && mController != null) {
            mController.toggleFullScreen();
            return true;
        }
        return false;
    }

    public void startFullScreen() {
        Activity activity = scanForActivity(getContext());
        if (activity == null || isFullScreen()) {
            return;
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        removeView(mPlayerContainer);
        decorView.addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setPlayerState(MODE_FULL_SCREEN);
    }

    public void stopFullScreen() {
        Activity activity = scanForActivity(getContext());
        if (activity == null || !isFullScreen()) {
            return;
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.removeView(mPlayerContainer);
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        setPlayerState(MODE_NORMAL);
    }

    public static Activity scanForActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private boolean isPrepared() {
        return mPlayState == STATE_PREPARED || mPlayState == STATE_PLAYING
                || mPlayState == STATE_PAUSED || mPlayState == STATE_COMPLETED;
    }

    private void saveProgress() {
        if (mProgressManager != null && mUrl != null && (mPlayState == STATE_PLAYING || mPlayState == STATE_PAUSED)) {
            mProgressManager.saveProgress(mUrl, mVideoView.getCurrentPosition());
        }
    }

    private void setPlayState(int playState) {
        mPlayState = playState;
        if (mController != null) {
            mController.setPlayState(playState);
        }
        if (mStateListener != null) {
            mStateListener.onPlayStateChanged(playState);
        }
    }

    private void setPlayerState(int playerState) {
        mPlayerState = playerState;
        if (mController != null) {
            mController.setPlayerState(playerState);
        }
        if (mStateListener != null) {
            mStateListener.onPlayerStateChanged(playerState);
        }
    }
}
