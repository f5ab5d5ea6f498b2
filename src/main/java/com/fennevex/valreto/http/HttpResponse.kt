/*
 * Wraps a result with an error code and message; errorCode 0 means success.
 */
package com.fennevex.valreto.http

data class HttpResponse<T>(
    var result : T,
    var errorCode : Int,
    var msg : String?
){
    fun isSuccess() = this.errorCode == 0
}
