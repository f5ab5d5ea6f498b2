/*
 * Thin wrappers over android.util.Log that always log under the fixed TAG "afsdk"; the tag
 * argument of the two-argument overloads is never passed on. Info, debug and error calls are gated
 * by constant flags, while warnings always log.
 */
package com.galvero.util;

import android.util.Log;

public class LogUtil {

    public static final String TAG = "afsdk";
    /**
     * These are static final constants folded at compile time, so changing one takes a rebuild;
     * with false, the guarded Log call is dropped from the bytecode.
     */
    public static final boolean VERBOSE_ENABLED = true;
    public static final boolean DEBUG_ENABLED = true;  //true:调试版本，false:正式版本
    public static final boolean INFO_ENABLED = true;
    public static final boolean ERROR_ENABLED  = true;

    public static boolean UseExternalLogger = false;

    public static void i(String tag, String msg ) {
        if ( INFO_ENABLED )
            Log.i( TAG, msg );
    }

    public static void i(String msg ) {
        if ( INFO_ENABLED )
            Log.i( TAG, msg );
    }

    public static void d(String tag,  String msg ) {
        if ( DEBUG_ENABLED )
            Log.d( TAG, msg ) ;
    }

    public static void d( String msg ) {
        if ( DEBUG_ENABLED )
            Log.d( TAG, msg ) ;
    }

    public static void e(String msg ) {
        if ( ERROR_ENABLED )
            Log.e( TAG, msg ) ;
    }

    public static void e(String msg, Exception ex ) {
        if ( ERROR_ENABLED )
            Log.e( TAG, msg, ex ) ;
    }

    public static void w(String tag, String msg) {
        Log.w( TAG, msg );
    }

    public static void w( String msg ) {
        Log.w( TAG, msg );
    }

}
