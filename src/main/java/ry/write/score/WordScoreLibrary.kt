/*
 * Binds through JNA to the native library named score, which is loaded when the companion is first
 * used. character_compare returns JSON text that WordScore parses into a result.
 */
package ry.write.score

import com.sun.jna.Library
import com.sun.jna.Native

interface WordScoreLibrary : Library {
    companion object {
        val LIBRARY : WordScoreLibrary = Native.load("score", WordScoreLibrary::class.java) as WordScoreLibrary
    }
    fun character_compare(
            standardFileName:String,
            testFileName:String,
            characterTableFileName:String,
            strokeTableFileName:String,
            modelFileName:String,
            type:Int,
            is_wrong:Boolean
    ):String
}
