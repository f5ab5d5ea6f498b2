/*
 * Grades a handwritten character from pen data stored one item per line in a text file. run reads
 * the file, asks the grading server about it, and then runs the native comparison, which returns
 * JSON that is parsed into a result. Any failure along the way becomes a default result whose
 * status is false. regonize instead sends the lines to the server's word endpoint and returns the
 * reply text, while score runs the native comparison alone and synchronously. Network replies
 * arrive on OkHttp background threads.
 */
package ry.write.score

import android.util.Log
import app.valreto.config.EndpointConfig
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class WordScore {
    // The local setting "valreto.endpoint" (see EndpointConfig) points the grading server at the
    // local stand-in (stub.score.GradingServer, served beside the backend stand-in).
    val urlBase=EndpointConfig.localEndpoint?.trimEnd('/') ?: "http://grading.example:40002"

    /**
     * The callback gets a pair. The first value is true if any HTTP response arrived, whatever its
     * status. The second is the body passed through toBoolean, so only "true" in any letter case
     * gives true, and "true\n" gives false.
     */
    fun check(urlStr:String,lines:List<String>,type:Int,name:String,doneCallback:(Pair<Boolean,Boolean>)->Unit){
        // Lines are joined inside brackets without quoting, so the lines "1,2" and "3,4" give
        // "[1,2,3,4]".
        val body= "[${lines.joinToString(",")}]"
        val requestBody: FormBody = FormBody.Builder() //建立请求表单，当然这里只有post请求才有表单
                .add("type", type.toString())
                .add("data", body)
                .add("name", name)
                .build()

        val request=  Request.Builder()
                .method("POST", requestBody)
                .url(urlStr)
                .build()

        val okHttpClient= OkHttpClient()
        okHttpClient.newCall(request).enqueue(object: Callback {
            //请求失败回调
            override fun onFailure(call: Call, e: IOException) {
                Log.d("t111","7")
                doneCallback(Pair(false,false))
            }

            //请求成功回调
            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                val json= response.body!!.string()
                Log.d("fffxxx",json)
                val result=json.toBoolean()
                Log.d("t111","6")
                doneCallback(Pair(true,result))

            }
        })
    }

    /**
     * Any exception, such as a missing file, leaves the list empty, and every caller treats an
     * empty list as no input.
     */
    fun readFromFile(filename:String):List<String>{
        var lines: List<String> = mutableListOf<String>()
        try {
            val fr = FileReader(filename)
            val br = BufferedReader(fr)
            lines=br.readLines()
        } catch (e:Exception){
            // an unreadable file yields an empty list
        }
        return lines
    }


    /**
     * Empty input reports false and "" at once on the caller's thread. Otherwise the word
     * endpoint's pair is forwarded unchanged.
     */
    fun regonize(testFileName:String,doneCallback:(Boolean,String)->Unit){
        val lines=readFromFile(testFileName)
        if(lines.size==0){
            RecognitionResultBean(false,0,"","","","",0,
                    0,0, 0, 0,0,100,0,100,
                    0,100,0)
            Log.d("t111","1")

            doneCallback(false,"")
        }else {
            word(urlBase+"/word",lines,{result->
                doneCallback(result.first,result.second)
            })
        }
    }

    /**
     * Every failure path gives status false and score 0, but sets centerOfGravityScore, fountScore
     * and fontSizeScore to 100.
     */
    fun run(standardFileName:String, testFileName:String,
            characterTableFileName:String,strokeTableFileName:String,modelFileName:String,type:Int,
            doneCallback:(RecognitionResultBean)->Unit){
        val lines=readFromFile(testFileName)
        val names=standardFileName.split("/")
        // The standard file's base name is cut at its first dot, so "std/yong.v2.txt" gives
        // "yong".
        val name=names[names.size-1].split(".")[0]
        if(lines.size==0){
            val ret=RecognitionResultBean(false,0,"","","","",0,
                    0,0, 0, 0,0,100,0,100,
                    0,100,0)
            Log.d("t111","1")

            doneCallback(ret)
        }else{
            check(urlBase+"/regonize",lines, type ,name,{
                    (status,can_ml)->
                if(!status)
                {
                    val ret=RecognitionResultBean(false,0,"","","","",0,
                            0,0, 0, 0,0,100,0,100,
                            0,100,0)
                    doneCallback(ret)
                }else{
                    val lib= WordScoreLibrary.LIBRARY
                    // The server's boolean is inverted into is_wrong, so a "true" reply runs the
                    // comparison with false.
                    val json=lib.character_compare(standardFileName, testFileName,
                            characterTableFileName,strokeTableFileName,modelFileName,type,!can_ml)
                    Log.d("fffxxx",json.toString())
                    val ret= try{
                        // a null parse result fails here and falls back to the default bean
                        val parsed: RecognitionResultBean = Gson().fromJson(json,RecognitionResultBean::class.java)
                        parsed
                    }catch (e:Exception){
                        println(e)
                        RecognitionResultBean(false,0,"","","","",0,
                                0,0, 0, 0,0,100,0,100,
                                0,100,0)
                    }
                    doneCallback(ret)
                }
            })
        }
    }

    /**
     * Runs on the caller's thread with no model file and is_wrong set to false.
     */
    fun score(standardFileName:String, testFileName:String,characterTableFileName:String,strokeTableFileName:String,type:Int):RecognitionResultBean{
        val lib= WordScoreLibrary.LIBRARY
        val json=lib.character_compare(standardFileName, testFileName,
                characterTableFileName,strokeTableFileName,"",type,false)
        Log.d("fffxxx",json.toString())
        val ret= try{
            // a null parse result fails here and falls back to the default bean
            val parsed: RecognitionResultBean = Gson().fromJson(json,RecognitionResultBean::class.java)
            parsed
        }catch (e:Exception){
            println(e)
            RecognitionResultBean(false,0,"","","","",0,
                    0,0, 0, 0,0,100,0,100,
                    0,100,0)
        }
        return ret
    }


    /**
     * The second value is the raw body, passed on even for an error status, or "" when the request
     * fails.
     */
    fun word(urlStr:String,lines:List<String>,doneCallback:(Pair<Boolean,String>)->Unit){
        val body= "[${lines.joinToString(",")}]"
        val requestBody: FormBody = FormBody.Builder() //建立请求表单，当然这里只有post请求才有表单
                .add("data", body)
                .build()
        val request=  Request.Builder()
                .method("POST", requestBody)
                .url(urlStr)
                .build()

        val okHttpClient= OkHttpClient()
        okHttpClient.newCall(request).enqueue(object: Callback {
            //请求失败回调
            override fun onFailure(call: Call, e: IOException) {
                Log.d("t111","7")
                doneCallback(Pair(false,""))
            }

            //请求成功回调
            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                val name= response.body!!.string()
                Log.d("fffxxx",name)
                Log.d("t111","6")
                doneCallback(Pair(true,name))
            }
        })
    }


}
