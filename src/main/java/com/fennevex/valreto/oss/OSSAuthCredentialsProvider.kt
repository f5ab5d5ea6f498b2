/*
 * Fetches temporary OSS credentials from the app's server whenever the OSS SDK asks this provider
 * for a federation token, saves them with the bucket name and upload folder paths into
 * preferences, and returns them as an OSSFederationToken. The request carries UserSession's id and
 * token, so a session must exist before the SDK first asks. OSSConfig reads the same preference
 * keys back, so its getters show whatever the latest fetch stored. Values are saved one at a time,
 * so a fetch that fails partway leaves the earlier ones already stored.
 */
package com.fennevex.valreto.oss

import app.valreto.config.EndpointConfig
import app.util.GsonUtils
import app.util.Preference
import app.util.UserSession
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.common.utils.IOUtils
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * The SDK calls getFederationToken through the OSSFederationCredentialProvider contract each time
 * it needs credentials.
 */
class OSSAuthCredentialsProvider : OSSFederationCredentialProvider() {

    @Throws(ClientException::class)
    override fun getFederationToken(): OSSFederationToken? {
        try {
            var stsServer =
                EndpointConfig.BASE_URL + "account/OSS/getOSS/"
            stsServer += "?userId=${UserSession.userId}&token=${UserSession.token}" +
                    "&appId=YOUR_APP_ID&serVer=2.4.2"
            val url = URL(stsServer)
            val con = url.openConnection() as HttpURLConnection
            // 10 * 1000 ms gives a 10-second limit that covers only the connect step.
            con.connectTimeout = 10 * 1000
            // Reading inputStream sends the GET; an HTTP status of 400 or above makes
            // HttpURLConnection throw here, and the catch turns that into a ClientException.
            val response = IOUtils.readStreamAsString(con.inputStream, "utf-8")
            val json = JSONObject(response)
            // Both errorCode and result must be present even when the request failed; if either is
            // missing, JSONException is thrown here.
            val errorCode = json.getInt("errorCode")
            val jsonText = json.getString("result")

            return if (errorCode == 0) {
                val ossAuthCredentials = GsonUtils.fromJson(jsonText, OssAuthCredentials::class.java)
                val osssPath = ossAuthCredentials?.osspath

                //    AccessKeyID
                var accessKeyId: String by Preference(OSSConfig.KEY_OSS_ACCESS_KEYID, "")
                // Each `by Preference` local writes to stored preferences when assigned. !! throws
                // NullPointerException when the server leaves a field out, and the fields assigned
                // before it stay saved.
                accessKeyId = ossAuthCredentials?.accessKeyId!!

                //    AccessKeySecret
                var accessKeySecret: String by Preference(OSSConfig.KEY_OSS_ACCESSK_EYSECRET, "")
                accessKeySecret = ossAuthCredentials?.accessKeySecret!!

                //    过期时间
                var expiration: String by Preference(OSSConfig.KEY_OSS_EXPIRATION, "")
                expiration = ossAuthCredentials?.expiration!!

                //    securityToken
                var secrityToken: String by Preference(OSSConfig.KEY_OSS_SECURITY_TOKEN, "")
                secrityToken = ossAuthCredentials?.securityToken!!

                var bucketName: String by Preference(OSSConfig.KEY_OSS_BUCKET, "")
                bucketName = ossAuthCredentials?.bucketName!!

                var portraitImgPath: String by Preference(OSSConfig.KEY_OSS_PORTRAIT_IMG_PATH, "")
                // A missing osspath object fails here, after the credentials and bucket have
                // already been saved.
                portraitImgPath = osssPath?.portraitImgPath!!

                var workImgPath: String by Preference(OSSConfig.KEY_OSS_WORK_IMG_PATH, "")
                workImgPath = osssPath?.workImgPath!!

                var workPointsPath: String by Preference(OSSConfig.KEY_OSS_WORK_POINTS_PATH, "")
                workPointsPath = osssPath?.workPointsPath!!

                var gridImgPath: String by Preference(OSSConfig.KEY_OSS_GRID_IMG_PATH, "")
                gridImgPath = osssPath?.gridImgPath!!

                var gridPointsPath: String by Preference(OSSConfig.KEY_OSS_GRID_POINTS_PATH, "")
                gridPointsPath = osssPath?.gridPointsPath!!

                var standardPointsPath: String by Preference(OSSConfig.KEY_OSS_STANDARD_POINTS_PATH, "")
                standardPointsPath = osssPath?.standardPointsPath!!

                var aiFilesPath: String by Preference(OSSConfig.KEY_OSS_AI_FILES_PATH, "")
                aiFilesPath = osssPath?.aiFilesPath!!

                // Reading the delegated locals returns the values that were just stored;
                // expiration is passed on as the server's text.
                OSSFederationToken(accessKeyId, accessKeySecret, secrityToken, expiration)
            } else {
                // Failure details come from the capitalized keys ErrorCode and ErrorMessage, which
                // differ from the lowercase errorCode checked above.
                val errorCodeString = json.getString("ErrorCode")
                val errorMsg = json.getString("ErrorMessage")
                throw ClientException("ErrorCode: $errorCodeString| ErrorMessage: $errorMsg")
            }
        } catch (e: Exception) {
            // Every failure, including the ClientException built just above, is wrapped once more,
            // so callers get a ClientException whose cause holds the original.
            throw ClientException(e)
        }
    }
}
