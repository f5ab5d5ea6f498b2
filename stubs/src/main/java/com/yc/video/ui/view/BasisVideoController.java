// Stand-in for YCVideoPlayer (com.yc.video, JitPack only): the controls over a VideoPlayer: a cover
// image (thumb) and a play button before playback, tap to pause/resume, a full-screen button,
// full screen by turning the device (setEnableOrientation), and the control components
// (a CustomCompleteView by default) that follow the play state.
package com.yc.video.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yc.video.player.VideoPlayer;

import java.util.LinkedHashMap;

public class BasisVideoController extends FrameLayout implements View.OnClickListener {

    /** The control components, in the order they were added. */
    protected LinkedHashMap<InterControlView, Boolean> mControlComponents = new LinkedHashMap<>();
    protected VideoPlayer<?> mVideoPlayer;
    private final ImageView thumb;
    private final ImageView mStartPlay;
    private final ImageView mFullScreen;
    private boolean mEnableOrientation = true;
    private final OrientationEventListener mOrientationListener;

    public BasisVideoController(Context context) {
        this(context, null);
    }

    public BasisVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasisVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mStartPlay = new ImageView(context);
        mStartPlay.setImageResource(android.R.drawable.ic_media_play);
        mStartPlay.setOnClickListener(this);
        addView(mStartPlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mFullScreen = new ImageView(context);
        mFullScreen.setImageResource(android.R.drawable.ic_menu_zoom);
        mFullScreen.setOnClickListener(this);
        addView(mFullScreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        setOnClickListener(this);
        mOrientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                onDeviceOrientationChanged(orientation);
            }
        };
        addDefaultControlComponent("");
    }

    /** Adds the default components: the view shown when playback has completed. */
    public void addDefaultControlComponent(String title) {
        // Only a completion view is added here and the title argument is ignored, whereas the
        // library's controller adds several more default components, among them a title bar that
        // shows this title.
        addControlComponent(new CustomCompleteView(getContext()));
    }

    public void addControlComponent(InterControlView... components) {
        for (InterControlView component : components) {
            mControlComponents.put(component, false);
            component.attach(this);
            addView(component.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public ImageView getThumb() {
        return thumb;
    }

    /** true: turning the device to landscape while playing enters full screen, and back leaves it. */
    public void setEnableOrientation(boolean enableOrientation) {
        mEnableOrientation = enableOrientation;
        if (!enableOrientation) {
            mOrientationListener.disable();
        } else if (isAttachedToWindow()) {
            mOrientationListener.enable();
        }
    }

    public void setMediaPlayer(VideoPlayer<?> videoPlayer) {
        mVideoPlayer = videoPlayer;
    }

    public VideoPlayer<?> getVideoPlayer() {
        return mVideoPlayer;
    }

    public void setPlayState(int playState) {
        boolean beforePlayback = playState == VideoPlayer.STATE_IDLE || playState == VideoPlayer.STATE_ERROR;
        thumb.setVisibility(beforePlayback ? View.VISIBLE : View.GONE);
        mStartPlay.setVisibility(beforePlayback || playState == VideoPlayer.STATE_PAUSED ? View.VISIBLE : View.GONE);
        for (InterControlView component : mControlComponents.keySet()) {
            component.onPlayStateChanged(playState);
        }
    }

    public void setPlayerState(int playerState) {
        mFullScreen.setSelected(playerState == VideoPlayer.MODE_FULL_SCREEN);
    }

    /** Enters or leaves full screen, turning the activity to landscape or back to portrait. */
    public void toggleFullScreen() {
        Activity activity = VideoPlayer.scanForActivity(getContext());
        if (mVideoPlayer == null || activity == null) {
            return;
        }
        if (mVideoPlayer.isFullScreen()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mVideoPlayer.stopFullScreen();
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mVideoPlayer.startFullScreen();
        }
    }

    @Override
    public void onClick(View v) {
        if (mVideoPlayer == null) {
            return;
        }
        if (v == mFullScreen) {
            toggleFullScreen();
        } else if (mVideoPlayer.isPlaying()) {
            mVideoPlayer.pause();
        } else {
            mVideoPlayer.start();
        }
    }

    private void onDeviceOrientationChanged(int orientation) {
        Activity activity = VideoPlayer.scanForActivity(getContext());
        if (mVideoPlayer == null || activity == null || orientation == OrientationEventListener.ORIENTATION_UNKNOWN
                || !(mVideoPlayer.isPlaying() || mVideoPlayer.getCurrentPlayState() == VideoPlayer.STATE_PAUSED)) {
            return;
        }
        boolean landscape = (orientation >= 60 && orientation <= 120) || (orientation >= 240 && orientation <= 300);
        boolean portrait = orientation <= 30 || orientation >= 330;
        if (landscape && !mVideoPlayer.isFullScreen()) {
            activity.setRequestedOrientation(orientation <= 120
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mVideoPlayer.startFullScreen();
        } else if (portrait && mVideoPlayer.isFullScreen()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mVideoPlayer.stopFullScreen();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mEnableOrientation) {
            mOrientationListener.enable();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mOrientationListener.disable();
    }
}
