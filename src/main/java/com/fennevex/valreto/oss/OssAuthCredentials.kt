/*
 * Gson fills this from the result text of the token response: temporary credentials, a bucket name
 * and a nested set of folder paths. Every field is nullable and starts as null, so a key missing
 * from the JSON stays null, and OSSAuthCredentialsProvider then rejects it with !!.
 */
package com.fennevex.valreto.oss

class OssAuthCredentials {
    /**
     * AccessKeyID
     */
    var accessKeyId: String? = null

    /**
     * AccessKeySecret
     */
    var accessKeySecret: String? = null

    /**
     * 过期时间
     */
    var expiration: String? = null

    /**
     * securityToken
     */
    var securityToken: String? = null

    var bucketName: String? = null

    var osspath: OssPath? = null

    class OssPath {
        //        头像
        var portraitImgPath: String? = null

        //        作业图片地址
        var workImgPath: String? = null
        var gridImgPath: String? = null

        //        作业点位地址
        var workPointsPath: String? = null
        var gridPointsPath: String? = null

        //        标准点位
        var standardPointsPath: String? = null

        //        ai数据文件路径
        var aiFilesPath: String? = null
    }

}
