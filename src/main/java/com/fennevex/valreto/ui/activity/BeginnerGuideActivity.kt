/*
 * Shows two guide videos, an introduction and a usage explanation, each with its own cover image.
 * The launcher puts four URL strings into the intent, and initViews reads all of them. For each
 * player, initViews attaches a VideoPlayerController, sets a VideoCacheProxy as the progress
 * manager and plays the video URL through a VideoCacheServer proxy capped at 100 MB. It then loads
 * the cover image into that controller's thumb view. onDestroy releases both players.
 */
package com.fennevex.valreto.ui.activity

import android.content.Context
import android.content.Intent
import app.util.ImageLoader
import app.util.ToolbarHelper
import app.video.cache.VideoCacheProxy
import app.video.cache.VideoCacheServer
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.videoplayer.VideoPlayerController
import com.yc.kernel.inter.AbstractVideoPlayer
import com.yc.video.player.VideoPlayer
import com.yc.video.ui.view.BasisVideoController
import kotlinx.android.synthetic.main.activity_guide_for_beginner.*

class BeginnerGuideActivity : BaseActivity() {

    private var layoutId: Int = R.layout.activity_guide_for_beginner
    private lateinit var mIntroduceVideoUrl: String
    private lateinit var mIntroduceImgUrl: String
    private lateinit var mUseVideoUrl: String
    private lateinit var mUseImgUrl: String

    private var proxyServer: VideoCacheServer? = null

    /*使用BasisVideoController自带的封面*/
    private var mController: BasisVideoController? = null
    private var mController2: BasisVideoController? = null


    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initViews() {
        ToolbarHelper.applyTitleRes(this, R.string.beginner_guide)


        // Each extra is force-unwrapped, so all four keys must be present; start always puts all
        // four.
        mIntroduceImgUrl = intent.getStringExtra("guide_introduce_image")!!
        mIntroduceVideoUrl = intent.getStringExtra("guide_introduce_video")!!
        mUseImgUrl = intent.getStringExtra("guide_use_image")!!
        mUseVideoUrl = intent.getStringExtra("guide_use_video")!!

        // The controller is kept in a field because its thumb view receives the cover image
        // further down.
        mController = VideoPlayerController(this)
        video_player.setController(mController)
        // The cast gives VideoCacheProxy the generic VideoPlayer type it takes.
        video_player.setProgressManager(VideoCacheProxy(this, video_player as VideoPlayer<AbstractVideoPlayer>))


        /*通过缓存代理获取播放地址*/
        val builder = VideoCacheServer.Builder(this)
        // The cap is 100 × 1024 × 1024 = 104857600 bytes, computed as a Long.
        builder.maxCacheSize(100L * 1024 * 1024)
        proxyServer = builder.build()
        // The player gets the proxy address instead of the raw URL, so playback goes through the
        // cache server.
        val proxyUrl = proxyServer?.getProxyUrl(mIntroduceVideoUrl)

        // If proxyServer were null, the safe call would pass a null URL here.
        video_player.setUrl(proxyUrl)

        ImageLoader.instance.loadWithOptions(this, mIntroduceImgUrl, mController!!.thumb)

        mController2 = VideoPlayerController(this)
        video_player_posture_explanation.setController(mController2)
        video_player_posture_explanation.setProgressManager(VideoCacheProxy(this, video_player_posture_explanation as VideoPlayer<AbstractVideoPlayer>))

        val useBuilder = VideoCacheServer.Builder(this)
        useBuilder.maxCacheSize(100L * 1024 * 1024)
        // This reassignment leaves the field holding only the second server.
        proxyServer = useBuilder.build()
        val proxyUseUrl = proxyServer?.getProxyUrl(mUseVideoUrl)

        video_player_posture_explanation.setUrl(proxyUseUrl)

        ImageLoader.instance.loadWithOptions(this, mUseImgUrl, mController2!!.thumb)
    }

    override fun setupListeners() {

    }

    override fun onDestroy() {
        // Both players are released before super.onDestroy, while the views still exist.
        video_player.release()
        video_player_posture_explanation.release()
        super.onDestroy()
    }

    companion object Launcher {

        /**
         * The extra keys here must match the ones initViews reads; a missing one would fail its
         * force-unwrap.
         */
        fun start(context: Context, introduceImgUrl: String, introduceVideoUrl: String, useImgUrl: String, useVideoUrl: String) {
            val intent = Intent(context, BeginnerGuideActivity::class.java)
            intent.putExtra("guide_introduce_image", introduceImgUrl)
            intent.putExtra("guide_introduce_video", introduceVideoUrl)
            intent.putExtra("guide_use_image", useImgUrl)
            intent.putExtra("guide_use_video", useVideoUrl)
            context.startActivity(intent)
        }
    }

}
