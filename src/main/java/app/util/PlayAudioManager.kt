/*
 * Plays audio files from app assets through one shared MediaPlayer kept by a lazily created
 * singleton. Playback is asynchronous: a play call sets the data source and calls prepareAsync,
 * onPrepared starts playback and sets prepared, and completion or error calls reset. reset swaps
 * in a fresh MediaPlayer. A play request only takes effect while prepared is false, so a call made
 * while a clip is playing is ignored. playQueue plays several assets in order by calling itself
 * again from its completion listener.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import java.io.IOException

@SuppressLint("StaticFieldLeak")
class PlayAudioManager : MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Null until the first play call and again after release(). reset() replaces it rather than
     * clearing it.
     */
    var player: MediaPlayer? = null
    //播放的音频源
    private var source = Source.DEFAULT

    private enum class Source {
        DEFAULT, ASSETS, LOCAL_FILE, ONLINE
    }

    //是否准备好了
    private var prepared = false

    //单例模式
    companion object {
        val TAG: String = PlayAudioManager::class.java.simpleName

        @Volatile
        private var instance: PlayAudioManager? = null

        fun getInstance(): PlayAudioManager {
            // Double-checked locking: @Volatile lets the unlocked read see a fully built instance,
            // and the second null check inside the lock stops two threads from each creating one.
            return instance ?: synchronized(this) {
                instance ?: PlayAudioManager().also { instance = it }
            }
        }

    }

    fun release() {
        player?.let {
            it.stop()
            it.release()
            player = null
        }
    }

    /**
     * Afterwards player is never null and prepared is false, so the next play call goes ahead on a
     * clean player.
     */
    fun reset() {
        prepared = false
        player?.stop()
        player?.release()
        player = MediaPlayer()
    }

    override fun onCompletion(mp: MediaPlayer?) {
        Logger.logDebug(TAG, "MediaPlayer onCompletion")
        reset()
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        Logger.logDebug(TAG, "MediaPlayer onError")
        reset()
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true
    }

    override fun onPrepared(mp: MediaPlayer?) {
        Logger.logDebug(TAG, "MediaPlayer onPrepared")
        // Playback starts here and not in the play methods, because prepareAsync returns before
        // preparation finishes.
        mp?.start()
        prepared = true
    }

    // 是否准备就绪
    private fun isReady(): Boolean {
        if (player == null) return false
        return prepared
    }

    //根据assets下的文件名称播放音频
    fun playAsset(assetPath: String, context: Context, onComplete: (() -> Unit)? = null) {
        if (!isReady()) {
            var fd: AssetFileDescriptor? = null
            try {
                if (player == null) {
                    player = MediaPlayer()
                }
                // openFd throws for compressed assets. That lands in the catch below, which calls
                // onComplete at once.
                fd = context.applicationContext.assets.openFd(assetPath)
                player?.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                player?.prepareAsync()
                player?.setOnPreparedListener(this)
                // reset runs before onComplete, so a callback that starts another clip sees a
                // fresh, unprepared player and is not ignored.
                player?.setOnCompletionListener {
                    reset()
                    onComplete?.invoke()
                }
                player?.setOnErrorListener(this)
            } catch (e: Exception) {
                Logger.logError(TAG, "Exception play asset $assetPath: $e")
                // onComplete also runs on failure, so the caller cannot tell success from failure
                // through the callback.
                onComplete?.invoke()
                try {
                    fd?.close()
                    prepared = false
                } catch (e: java.lang.Exception) {
                    Logger.logError(TAG, "Exception close fd: $e")
                    prepared = false
                }
            } finally {
                try {
                    // Closing the descriptor once setDataSource has returned is allowed, because
                    // the player keeps its own reference.
                    fd?.close()
                } catch (e: IOException) {
                    Logger.logError(TAG, "Finally, close fd $e")
                    prepared = false
                }
            }
        }

    }

    //按顺序播放assets下的多个音频文件
    fun playQueue(paths: MutableList<String>, context: Context) {
        if (!isReady()) {
            var fd: AssetFileDescriptor? = null
            try {
                if (player == null) {
                    player = MediaPlayer()
                }
                // An empty list throws here. The catch swallows that, so nothing plays.
                fd = context.applicationContext.assets.openFd(paths[0])
                player?.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                player?.prepareAsync()
                player?.setOnPreparedListener(this)
                player?.setOnCompletionListener {
                    reset()
                    // This changes the caller's list. For [a, b, c], after a finishes the list
                    // becomes [b, c] and b starts, and after the last clip the list is empty.
                    paths.removeAt(0)
                    if (paths.size > 0) {
                        playQueue(paths, context)
                    }
                }
                player?.setOnErrorListener(this)
            } catch (e: Exception) {
                try {
                    fd?.close()
                    prepared = false
                } catch (e: java.lang.Exception) {
                    Logger.logError(TAG, "Exception close fd: $e")
                    prepared = false
                }
            } finally {
                try {
                    fd?.close()
                } catch (e: IOException) {
                    Logger.logError(TAG, "Finally, close fd $e")
                    prepared = false
                }
            }
        }

    }


}
