/*
 * Starts the camera on a new MediaStore image entry, builds a square crop request and a gallery
 * pick request, and turns their results into Uris. takePicture stores the inserted entry in
 * tempUri before launching, so the caller can read it back once the launcher's result arrives. The
 * two nested contracts are meant to be passed to registerForActivityResult.
 */
package com.fennevex.valreto.utils

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import java.io.File

object ChoosePictureUtil {
    /**
     * Replaced on every takePicture call, and set to null when the MediaStore insert fails; only
     * this object can write it.
     */
    var tempUri: Uri? = null
        private set

    /**
     * The millisecond timestamp keeps names apart, e.g. time 1700 gives title tmp1700 and display
     * name tmp1700.png; returns null if the resolver cannot insert the row.
     */
    fun createImageUri(context: Context): Uri? {
        val time = System.currentTimeMillis()
        val fileName = "tmp$time"
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Images.Media.TITLE, fileName)
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "${fileName}.png")
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        return context.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            contentValues
        )
    }

    /**
     * Nothing is launched when no entry could be created.
     */
    fun takePicture(activity: Activity, launcher: ActivityResultLauncher<Uri>) {
        tempUri = createImageUri(activity)
        tempUri?.let {
            launcher.launch(it)
        }
    }

    class PictureClipResultContract : ActivityResultContract<Uri, Uri?>() {
        private var outputUri: Uri? = null

        override fun createIntent(context: Context, input: Uri?): Intent {
            // Kept in a field because parseResult gets no file path back from the crop activity,
            // so the same contract instance must handle both calls.
            outputUri =
                Uri.fromFile(File("${context.externalCacheDir?.absolutePath}/tmp${System.currentTimeMillis()}.png"))
            return Intent("com.android.camera.action.CROP").apply {
                setDataAndType(input, "image/*")
                putExtra("crop", "true")

                // aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
                putExtra("aspectX", 1)
                putExtra("aspectY", 1)

                // outputX outputY 是裁剪图片宽高
                putExtra("outputX", 150)
                putExtra("outputY", 150)
                putExtra("return-data", true)
                putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
                putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString())
                putExtra("noFaceDetection", false)
            }
        }

        /**
         * The returned intent is ignored; on success the Uri is the cache file chosen in
         * createIntent.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Uri? = if (resultCode == Activity.RESULT_OK) {
            outputUri
        } else {
            null
        }
    }

    /**
     * The String input is not used; the intent picks from external images whatever is passed.
     */
    class LocalPictureResultContract : ActivityResultContract<String, Uri?>() {
        override fun createIntent(context: Context, input: String?): Intent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )

        override fun parseResult(resultCode: Int, intent: Intent?): Uri? = if (resultCode == Activity.RESULT_OK && intent != null) {
            intent.data
        } else {
            null
        }
    }
}
