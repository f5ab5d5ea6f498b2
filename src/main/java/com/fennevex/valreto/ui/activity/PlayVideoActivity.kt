/*
 * Full-screen video screen that reads a thumbnail URL, a video URL and a thumbnail flag from its
 * launch intent, sends playback through a local caching proxy, and starts playing one second after
 * setup. initViews creates the controller, the progress manager and the cache server.
 * setupListeners uses proxyCache and videoController from there, so it needs initViews to have run
 * first. The lifecycle callbacks pause, resume and release the same player view, and onDestroy
 * also cancels the delayed start.
 */
package com.fennevex.valreto.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.util.ImageLoader
import app.video.cache.VideoCacheProxy
import app.video.cache.VideoCacheServer
import com.yc.video.player.OnVideoStateListener
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.videoplayer.VideoPlayerController
import com.yc.video.player.VideoPlayer
import com.yc.video.ui.view.BasisVideoController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlayVideoActivity : BaseActivity() {

    var videoController: BasisVideoController? = null
    private var proxyCache: VideoCacheServer? = null
    private var startJob: Job? = null
    var videoUrl = ""
    var thumbUrl = ""
    /**
     * Defaults to true and is replaced from the intent in initViews.
     */
    var thumbShowStatus = true

    override fun getLayoutId() = R.layout.activity_play_video

    override fun initViews() {
        findViewById<AppCompatImageView>(R.id.iv_toolbar_back).setOnClickListener {
            finish()
        }
        // The !! operators throw if an extra is absent; start2 always puts all three keys, so
        // launching through it meets this precondition.
        thumbUrl = intent?.getStringExtra("key_thumb_img_url")!!
        videoUrl = intent?.getStringExtra("key_video_url")!!
        thumbShowStatus = intent?.getBooleanExtra("key_thumb_show_status", true)!!// 初始化videoController

        videoController = VideoPlayerController(this)

        // 设置独立播放器不支持横屏
        videoController?.setEnableOrientation(false)

        findViewById<VideoPlayer<*>>(R.id.video_player).apply {
            setController(videoController)
        }

        findViewById<VideoPlayer<*>>(R.id.video_player).apply {
            // The player's progress manager is a VideoCacheProxy built on this same player view.
            setProgressManager(VideoCacheProxy(this@PlayVideoActivity, findViewById(R.id.video_player)))
        }


        val builder: VideoCacheServer.Builder = VideoCacheServer.Builder(this)
        // 100 * 1024 * 1024 = 104,857,600 bytes; this is computed as an Int, which it fits, and
        // then widened to Long.
        builder.maxCacheSize((100 * 1024 * 1024).toLong())
        proxyCache = builder.build()

        findViewById<VideoPlayer<*>>(R.id.video_player).setOnStateChangeListener(object : OnVideoStateListener {
            override fun onPlayStateChanged(playState: Int) {
                // Play state 5 or 7 closes the screen; every other state is ignored here.
                if (playState == 5 ||
                    playState == 7
                ) {
                    finish()
                }
            }

            override fun onPlayerStateChanged(playerState: Int) {

            }
        })

    }

    override fun setupListeners() {

        // Playback uses the cache server's proxy URL rather than videoUrl directly. If proxyCache
        // were still null, the player would get a null URL.
        val proxyUrl: String? = proxyCache?.getProxyUrl(videoUrl)
        findViewById<VideoPlayer<*>>(R.id.video_player).apply {
            setUrl(proxyUrl)
        }

        if (thumbShowStatus) {
            // Throws if initViews has not yet created videoController.
            val imageView: ImageView = videoController!!.thumb
            ImageLoader.loadWithOptions(this, thumbUrl, imageView)
        }

        // 延迟1秒后开始播放
        startJob = GlobalScope.launch(Dispatchers.Main) {
            delay(1000)
            findViewById<VideoPlayer<*>>(R.id.video_player).start()
        }
    }


    /**
     * Back leaves the screen only when the player is missing or onBackPressed() returns false. Otherwise
     * the player keeps the press.
     */
    override fun onBackPressed() {
        if (findViewById<VideoPlayer<*>>(R.id.video_player) == null ||
            !findViewById<VideoPlayer<*>>(R.id.video_player).onBackPressed()
        ) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancel the pending start before releasing the player, so start() cannot run on a
        // released player.
        startJob?.cancel()
        findViewById<VideoPlayer<*>>(R.id.video_player)?.let {
            it.release()
        }
    }

    /**
     * This pairs with onResume, which calls resume() on the same player.
     */
    override fun onPause() {
        super.onPause()
        findViewById<VideoPlayer<*>>(R.id.video_player)?.let {
            it.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<VideoPlayer<*>>(R.id.video_player)?.let {
            it.resume()
        }
    }

    companion object {
        /**
         * Takes the same parameters and default as start2 and forwards them unchanged.
         */
        fun start(context: Context, thumbImageUrl: String, uri: String, enableThumb: Boolean = true) =
            start2(context, thumbImageUrl, uri, enableThumb)

        /**
         * 初始化intent传递的值（传递Uri）
         */
        fun start2(context: Context, thumbImageUrl: String, uri: String, enableThumb: Boolean = true) {
            context.startActivity(Intent(context, PlayVideoActivity::class.java).apply {
                putExtra("key_thumb_img_url", thumbImageUrl)
                putExtra("key_video_url", uri)
                putExtra("key_thumb_show_status", enableThumb)
            })
        }
    }

}
