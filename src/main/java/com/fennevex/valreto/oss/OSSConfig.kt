/*
 * Shows saved OSS credentials and upload paths as properties backed by preferences, plus endpoint,
 * bucket and callback settings that depend on the build. Each getter makes a new Preference
 * delegate on every read, so it returns the latest value OSSAuthCredentialsProvider stored, or its
 * default if no fetch has stored one. Each setter passes the new value as the delegate's default
 * and then assigns it, so reads and writes use the same key constants listed at the bottom. The
 * provider writes through these same constants, which ties both sides to one set of names.
 */
package com.fennevex.valreto.oss

import app.util.Preference
import app.valreto.config.EndpointConfig
import com.fennevex.valreto.ValreToApplication
import java.net.URI

/**
 * Read side of the OSS settings saved by OSSAuthCredentialsProvider, plus fixed endpoints and
 * callback settings chosen by ValreToApplication.isProduction().
 */
object OSSConfig {
    /**
     * The default is empty, so callers get an empty value rather than null until a fetch stores
     * one.
     */
    var ossAccessKeyId: String
        get() {
            val str by Preference(KEY_OSS_ACCESS_KEYID, "")
            return str
        }
        set(accessKeyId) {
            // The new value is both the delegate's default and the value assigned, so the stored
            // entry equals accessKeyId either way.
            var str by Preference(KEY_OSS_ACCESS_KEYID, accessKeyId)
            str = accessKeyId
        }

    var ossAccessKeySecret: String
        get() {
            val str by Preference(KEY_OSS_ACCESSK_EYSECRET, "")
            return str
        }
        set(accessKeySecret) {
            var str by Preference(KEY_OSS_ACCESSK_EYSECRET, accessKeySecret)
            str = accessKeySecret
        }

    /**
     * The provider writes this token in the same fetch as the access key id and secret.
     */
    var ossSecurityToken: String
        get() {
            val str by Preference(KEY_OSS_SECURITY_TOKEN, "")
            return str
        }
        set(securityToken) {
            var str by Preference(KEY_OSS_SECURITY_TOKEN, securityToken)
            str = securityToken
        }

    /**
     * The expiration is kept as the server's text; nothing in this object parses or compares it.
     */
    var ossExpiration: String
        get() {
            val str by Preference(KEY_OSS_EXPIRATION, "")
            return str
        }
        set(expiration) {
            var str by Preference(KEY_OSS_EXPIRATION, expiration)
            str = expiration
        }

    var ossBucket: String
        get() {
            // Before any token fetch this returns "valreto", which matches DEFAULT_BUCKET() only
            // in production.
            val str by Preference(KEY_OSS_BUCKET, "valreto")
            return str
        }
        set(bucket) {
            var str by Preference(KEY_OSS_BUCKET, bucket)
            str = bucket
        }

    /**
     * Unlike the work and grid paths, this one has a non-empty default, so it returns a fixed
     * prefix even before any fetch.
     */
    var portraitImgPath: String
        get() {
            val str by Preference(KEY_OSS_PORTRAIT_IMG_PATH, "valreto-img/account-portrait/")
            return str
        }
        set(bucket) {
            var str by Preference(KEY_OSS_PORTRAIT_IMG_PATH, bucket)
            str = bucket
        }

    /**
     * Until a fetch stores a path, this returns the empty default.
     */
    var workImgPath: String
        get() {
            val str by Preference(KEY_OSS_WORK_IMG_PATH, "")
            return str
        }
        set(bucket) {
            var str by Preference(KEY_OSS_WORK_IMG_PATH, bucket)
            str = bucket
        }

    var workPointsPath: String
        get() {
            val str by Preference(KEY_OSS_WORK_POINTS_PATH, "")
            return str
        }
        set(bucket) {
            var str by Preference(KEY_OSS_WORK_POINTS_PATH, bucket)
            str = bucket
        }

    var gridImgPath: String
        get() {
            val str by Preference(KEY_OSS_GRID_IMG_PATH, "")
            return str
        }
        set(bucket) {
            var str by Preference(KEY_OSS_GRID_IMG_PATH, bucket)
            str = bucket
        }

    var gridPointsPath: String
        get() {
            val str by Preference(KEY_OSS_GRID_POINTS_PATH, "")
            return str
        }
        set(bucket) {
            var str by Preference(KEY_OSS_GRID_POINTS_PATH, bucket)
            str = bucket
        }

    var standardPointsPath: String
        get() {
            val str by Preference(KEY_OSS_STANDARD_POINTS_PATH, "")
            return str
        }
        set(bucket) {
            var str by Preference(KEY_OSS_STANDARD_POINTS_PATH, bucket)
            str = bucket
        }

    /**
     * Like portraitImgPath, this falls back to a fixed prefix when nothing is stored.
     */
    var aiFilesPath: String
        get() {
            val str by Preference(KEY_OSS_AI_FILES_PATH, "valreto-ai/strokes/")
            return str
        }
        set(bucket) {
            var str by Preference(KEY_OSS_AI_FILES_PATH, bucket)
            str = bucket
        }

    @JvmStatic
    val avatarCallbackAddress: String
        get() = if (ValreToApplication.isProduction()) {
            "https://gate.example/user/oss/callback/"
        } else {
            "https://gate.example/user/oss/callback/"
        }

    @JvmStatic
    val callbackAddress: String
        get() = if (ValreToApplication.isProduction()) {
            "https://server.example/learning/oss/callback/"
        } else {
            "https://server.example/learning/oss/callback/"
        }

    @JvmField
    val CALLBACK_BODY =
        "fileName=\${x:fileName}&serVer=\${x:serVer}&appId=\${x:appId}&uid=\${x:uid}&accessToken=\${x:accessToken}&filePath=\${x:filePath}&fileSize=\${x:fileSize}"

    /**
     * Production uses the Shanghai region and other builds use Shenzhen. A bucket is reached only
     * through its own region's endpoint. The local setting "valreto.endpoint" (see EndpointConfig)
     * points the client at that host instead.
     */
    @JvmStatic
    val endpoint: String
        get() = EndpointConfig.localEndpoint?.let { URI(it).run { "$scheme://$authority" } }
            ?: if (ValreToApplication.isProduction()) {
            "https://oss-cn-shanghai.aliyuncs.com"
        } else {
            "https://oss-cn-shenzhen.aliyuncs.com"
        }

    /**
     * The bucket is worked out on every call rather than stored, so it follows isProduction() at
     * the moment of the call.
     */
    fun DEFAULT_BUCKET(): String = if (ValreToApplication.isProduction()) "valreto" else "global-valreto"

    /**
     * These key names are shared by the provider, which writes the values, and the properties
     * above, which read them.
     */
    const val KEY_OSS_ACCESS_KEYID: String = "key_oss_access_key_id"
    const val KEY_OSS_ACCESSK_EYSECRET: String = "key_oss_access_key_secret"
    const val KEY_OSS_SECURITY_TOKEN: String = "key_oss_security_token"
    const val KEY_OSS_EXPIRATION: String = "key_oss_expiration"
    const val KEY_OSS_BUCKET: String = "key_oss_bucket"

    /**
     * The path keys have no key_oss_ prefix, unlike the credential keys above; the provider and
     * the readers use these exact strings.
     */
    const val KEY_OSS_PORTRAIT_IMG_PATH = "portrait_img_path"
    const val KEY_OSS_WORK_IMG_PATH = "word_img_path"
    const val KEY_OSS_WORK_POINTS_PATH: String = "word_points_path"
    const val KEY_OSS_GRID_IMG_PATH: String = "grid_img_path"
    const val KEY_OSS_GRID_POINTS_PATH: String = "grid_points_path"
    const val KEY_OSS_STANDARD_POINTS_PATH: String = "standard_points_path"
    const val KEY_OSS_AI_FILES_PATH: String = "ai_files_path"

}
