// Stand-in for YCVideoPlayer (com.yc.video, JitPack only): the view shown over the player when
// playback has completed: replay, and a share entry (id ll_share, declared in the app's
// resources as the library's layout would merge it).
package com.yc.video.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yc.video.player.VideoPlayer;

public class CustomCompleteView extends FrameLayout implements InterControlView {

    private BasisVideoController mController;

    public CustomCompleteView(Context context) {
        super(context);
        setBackgroundColor(0x99000000);
        setVisibility(View.GONE);
        LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(LinearLayout.VERTICAL);
        actions.setGravity(Gravity.CENTER);
        TextView replay = new TextView(context);
        replay.setText("重新播放");
        replay.setTextColor(0xFFFFFFFF);
        replay.setCompoundDrawablesWithIntrinsicBounds(0, android.R.drawable.ic_media_play, 0, 0);
        replay.setOnClickListener(v -> {
            if (mController != null && mController.getVideoPlayer() != null) {
                mController.getVideoPlayer().replay();
            }
        });
        actions.addView(replay);
        LinearLayout share = new LinearLayout(context);
        share.setId(getResources().getIdentifier("ll_share", "id", context.getPackageName()));
        share.setGravity(Gravity.CENTER);
        TextView shareText = new TextView(context);
        shareText.setText("分享");
        shareText.setTextColor(0xFFFFFFFF);
        share.addView(shareText);
        actions.addView(share);
        addView(actions, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void attach(BasisVideoController controller) {
        mController = controller;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        setVisibility(playState == VideoPlayer.STATE_COMPLETED ? View.VISIBLE : View.GONE);
    }
}
