/*
 * Collects app-wide helpers in one singleton: unit conversion, package and SIM queries, string and
 * number checks, locale handling, stored flags, local homework discovery and HomeworkDetailBean
 * builders. Each stored flag pairs a getter and a setter that share state only because both use
 * the same Preference key and default. attachLocale reads the language through getLanguage, so a
 * new language saved by getCurrentLanguage shows only in contexts wrapped after the save.
 * getHomeWorks scans per-user folders under the app's external files directory and turns matching
 * file pairs into HomeWorkBean records. The detail builders share cdnPrefix, so their media
 * addresses follow the same endpoint setting.
 */
package app.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import app.ui.dialog.LoadingDialog
import app.valreto.config.EndpointConfig
import com.fennevex.valreto.base.RyBaseDialogFragment
import com.fennevex.valreto.model.HomeWorkBean
import com.fennevex.valreto.model.HomeworkDetailBean
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale
import java.util.regex.Pattern

object AppHelper {
    /**
     * Uses the system display metrics rather than any context's, so 10 dip on a screen of density
     * 2.0 yields 20.0.
     */
    fun dipToPx(dipValue: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dipValue,
            Resources.getSystem().displayMetrics
        )

    }
    fun getPackageInfo2(context:Context): PackageInfo? {
        var pi:PackageInfo? = null
        // When the lookup throws, the exception is only printed and null is returned, so callers
        // must handle a null result.
        try {
            val pm = context.packageManager
            pi = pm.getPackageInfo(
                context.packageName,
                PackageManager.GET_CONFIGURATIONS
            )
            return pi
        } catch (e:Exception) {
            e.printStackTrace()
        }
        return pi
    }
    fun getVersionName(ctx:Context?): String? {
        // A null ctx throws here before any lookup, because it is forced non-null.
        val pi = getPackageInfo2(ctx!!)
        return pi?.versionName
    }
    fun hasSim(context: Context): Boolean {
        // 通过Context,获取到系统的电话管理器
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // 获取 sim 卡的状态,根据卡的状态来判断手机中是否有sim卡
        val simState = telephonyManager.simState
        // Every state other than absent or unknown, including locked or not-ready states, counts
        // as having a SIM.
        var result = true
        when (simState) {
            TelephonyManager.SIM_STATE_ABSENT -> result = false // 没有SIM卡

            TelephonyManager.SIM_STATE_UNKNOWN -> result = false
        }
        return result
    }
    fun isChineseLocale(): Boolean {
        // The stored language defaults to the device language, so until one is saved this follows
        // the system locale.
        val language by Preference<String>("language", Locale.getDefault().language)
        return when (language) {
            Locale.CHINESE.language -> true
            else -> false
        }
    }
    fun isSingleSpecialChar(str: String):Boolean {
        // Whitespace is stripped first; the empty matches that the \s* alternative produces remove
        // nothing.
        val pattern = Pattern.compile("\\s*|\t|\r|\n")
        val newContext = pattern.matcher(str).replaceAll("")
        val dest = newContext.replace(Regex("[(a-zA-Z0-9`\\-=\';.,/~!@#\$%^&*()_+|}{\":><?\\[\\]，。《》？；’‘：“”【】、）（……￥！·)]"), "")
        // True only when exactly one character is left and the character class removed nothing:
        // "中" gives true, "a" gives false because it is removed, and "中a" gives false because the
        // lengths differ.
        if (dest.length == 1 && newContext.length == dest.length) {
            return true
        }
        return false
    }
    fun getLanguage():String {
        val language by Preference<String>("language", Locale.getDefault().language)
        return language
    }

    /**
     * 保存当前语言
     */
    fun getCurrentLanguage(language: String) {
        // Assigning through the delegate stores the value under the key that getLanguage and
        // attachLocale read, even though the name starts with get.
        var currentLanguage by Preference<String>("language", Locale.getDefault().language)
        currentLanguage = language
    }

    /**
     * 金额格式化
     *
     * 这里的格式表示二位小数点（四舍五入），为空时返回0
     */
    fun parseMoney(money:String?): Double {
        var result = 0.0
        if (money != null && money.isNotEmpty()) {
            // HALF_UP rounds midpoints away from zero, so "2.345" becomes 2.35 and "-2.345"
            // becomes -2.35; text that BigDecimal cannot parse throws NumberFormatException out of
            // this method.
            val bb = BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP)
            result = bb.toDouble()
        }
        return result
    }

    fun attachLocale(context:Context): Context{
        val resources: Resources = context.getResources() //获得res资源对象
        val config: Configuration = resources.getConfiguration() //获得设置对象
        // Before API 24 the shared Resources are changed in place and the same context is
        // returned; from API 24 a new configuration context is returned, so callers must use the
        // returned value. In both cases the locale carries only the language code, with no
        // country.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            val dm: DisplayMetrics = resources.getDisplayMetrics() //获得屏幕参数：主要是分辨率，像素等。
            config.locale = Locale(getLanguage())   //语言
            resources.updateConfiguration(config, dm)
            return context
        }
        else{
            val locale = Locale(getLanguage())
            config.setLocale(locale)
            return context.createConfigurationContext(config)
        }
    }

    /**
     * 判断是否只由数字组成（空字符串也返回true）
     */
    fun isNumeric(strNum: String): Boolean {
        // matches() needs the whole string to fit, so "123" is true and "12a" is false.
        val pattern = Pattern.compile("[0-9]*")
        return pattern.matcher(strNum).matches()
    }

    fun isFirstUse(): Boolean {
        // Defaults to true, so first use is reported until setFirstUse(false) is stored.
        val isFirstUse by Preference<Boolean>("firstUseApp", true)
        return isFirstUse
    }

    fun setFirstUse(isFirst: Boolean) {
        var isFirstLaunch by Preference<Boolean>("firstUseApp", true)
        isFirstLaunch = isFirst
    }

    /**
     * 截短返回固定长度字符串
     */
    fun truncate(str: String, length: Int): String {
        var str = str
        if (str.length > length) {
            // The result can be three characters longer than length: "abcdef" with length 4 gives
            // "abcd...", seven characters.
            str = str.substring(0, length)
            str += "..."
        }
        return str
    }
    fun getByteLength(str: String, isGB2312: Boolean): Int {
        var len = 0
        for (c in str.toCharArray()) {
            // Any char above code 255 counts as two and the rest as one, so "a中" gives 3; a
            // character outside the Basic Multilingual Plane is two surrogate chars and counts 4.
            len += if (c.toInt() > 255) {
                2
            } else {
                1
            }
        }
        return len
    }
    /*
     * 获取进程号对应的进程名
     */
    fun getProcessName(pid:Int): String? {
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            // The kernel's cmdline file separates arguments with NUL, not newlines, so this first
            // line holds the whole command line.
            var processName = reader.readLine() // 读取第一行的信息
            if (!TextUtils.isEmpty(processName)) { // 进行判断的过程
                // The predicate removes every leading and trailing char at or below space, which
                // includes the trailing NUL.
                processName = processName.trim { it <= ' ' } // 取首尾空格和换行
            }
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            try {
                if (reader != null) {
                    reader.close()
                }
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
        return null
    }

    /**
     * 计算百分比
     * 成绩
     */
    fun calcPercent(current: Int, total: Int, type:Int):Int {
        if (total == 0) return 0
        // The instance uses the default locale, and the same instance parses its own output, so
        // grouping and decimal separators read back consistently.
        val numberFormat = NumberFormat.getInstance()
        // 设置精确到小数点后的位数
        numberFormat.maximumFractionDigits = type
        // The formatted text is parsed back with the same format and any kept fraction is dropped.
        // With type 0, 1 of 4 gives 25 and 1 of 8 (12.5) gives 12, because NumberFormat rounds
        // half-even. A zero total gives 0.
        return numberFormat.parse(numberFormat.format((current.toFloat() / total.toFloat() * 100).toDouble())).toInt()
    }

    fun isPrivacyPolicyAccepted():Boolean {
        // Defaults to true, so the policy counts as accepted until setPrivacyPolicyStatus(false)
        // is stored.
        val currentStatus by Preference<Boolean>("privacyPolicyStatus", true)
        return currentStatus
    }
    fun setPrivacyPolicyStatus(status:Boolean) {
        var currentStatus by Preference<Boolean>("privacyPolicyStatus", true)
        currentStatus = status
    }

    fun <T> deepCopy(list:List<T?>): MutableList<T> {
        try {
            val byteArrayOutputStream = ByteArrayOutputStream()
            val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
            // Serialisation copies the list and every element, so the list and all elements must
            // be Serializable; any failure is printed and an empty ArrayList is returned instead.
            objectOutputStream.writeObject(list)

            val byteArrayInputStream = ByteArrayInputStream(byteArrayOutputStream.toByteArray())
            val objectInputStream = ObjectInputStream(byteArrayInputStream)
            // The cast is unchecked, so a wrong element type surfaces only when an element is
            // used.
            return objectInputStream.readObject() as MutableList<T>
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return ArrayList<T>()
    }
    fun getHomeWorks(context: Context, courseType:String):MutableList<HomeWorkBean>{
        val homeWorkBeans:MutableList<HomeWorkBean> = arrayListOf()
        // getExternalFilesDir returns null when shared storage is unavailable, and the forced
        // non-null access then throws.
        val logDir = context.getExternalFilesDir(null)!!.absolutePath
        val folderFile = File(logDir)
        val foldersFile = folderFile.listFiles()
        // When the directory cannot be listed, listFiles gives null, the block is skipped and the
        // list is returned empty.
        foldersFile?.let { folders ->
            val folderList = folders.toMutableList()
            // Skips plain files, three fixed folder names and names with the listed endings; the
            // names that remain are split on hyphens.
            folderList.filter {
                it.isDirectory && it.name !="FENNEVEX" && it.name!="standard" && it.name!="studyReportCompare" && !it.name.endsWith("-0002") && !it.name.endsWith("000004") && !it.name.endsWith("000005")
            }.forEach { folder->
                val subArray = folder.name.split("-")
                val userId = subArray[0]
                // Names with two parts take the form userId-timestamp, and names with three parts
                // take the second branch; any other part count adds nothing.
                if (subArray.size == 2) {
                    val timestamp = subArray[1]
                    val parsedFile = File(folder, "$timestamp.txt")
                    val imgFile = File(folder, "$timestamp.png")
                    // The folder must belong to the current UserSession user and hold a non-empty
                    // timestamp.txt and a timestamp.png; for example, folder "42-ab" needs ab.txt
                    // and ab.png.
                    if (userId == UserSession.userId && parsedFile.exists() && parsedFile.length() > 0 && imgFile.exists()) {
                        // The last argument becomes the bean's courseType, as the filter below
                        // reads it: a timestamp containing "000003" but not equal to it, or
                        // containing "+", gives 2, and anything else gives 1. A request of "0"
                        // keeps type 1, "4" keeps type 2, and any other request keeps nothing.
                        val homeWorkBean = HomeWorkBean(
                            "",
                            imgFile.absolutePath,
                            "0",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            1,
                            true,
                            timestamp,
                            userId,
                            "",
                            "",
                            if ((timestamp != "000003" && timestamp.contains("000003")) || timestamp!!.contains("+")) 2 else 1
                        )
                        // 按课程类型筛选
                        if ((courseType == "0" && homeWorkBean.courseType == 1) || (courseType == "4" && homeWorkBean.courseType == 2)) {
                            homeWorkBeans.add(homeWorkBean)
                        }
                    }
                } else {
                    // Three-part names are read only for request "0" and only when the name
                    // contains "text"; their files are named text-<third part>.txt and .png, and
                    // they always get course type 1.
                    if (courseType == "0" && subArray.size == 3) {
                        if (folder.name.contains("text")) {
                            val parsedFile = File(folder, "text-${subArray[2]}.txt")
                            val imgFile = File(folder, "text-${subArray[2]}.png")
                            if (userId == UserSession.userId && parsedFile.exists() && parsedFile.length() > 0 && imgFile.exists()) {
                                // The first entry whose name lacks "text" supplies the timestamp,
                                // taken from its name before the first hyphen; listFiles gives no
                                // guaranteed order, so when several entries qualify the one used
                                // is not fixed.
                                val folderList = folder?.listFiles()?.toCollection(arrayListOf())?.filter { it.name.contains("text") == false }
                                folderList?.let {
                                    if (folderList != null && folderList!!.isNotEmpty()) { // 检查列表是否非空
                                        val file0123 = folderList[0] // 使用索引访问第一个元素
                                        val subTimestamp = file0123?.name!!.split("-")[0]?: ""
                                        homeWorkBeans.add(HomeWorkBean(
                                            "",
                                            imgFile.absolutePath,
                                            "0",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            1,
                                            true,
                                            subTimestamp,
                                            userId,
                                            "",
                                            subArray[2],
                                            1
                                        ))
                                    } else {
                                        // 列表为空，可以选择执行其他操作或提供默认值
                                        // 这里选择跳过任何操作
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
        return homeWorkBeans
    }
    /**
     * The file host of the details built here. The local setting "valreto.endpoint" points it at
     * the storage stand-in, as it does EndpointConfig.ALI_PREFIX.
     */
    private val cdnPrefix by lazy { EndpointConfig.localEndpoint?.let { EndpointConfig.ALI_PREFIX } ?: "https://cdn.example/" }
    /**
     * Fills the text fields with empty strings and sets cdnPrefix, code 1011 and the given ids;
     * createHomeworkDetailEx builds the same bean but takes that code as a parameter.
     */
    fun createHomeworkDetail(id:Int, courseType:String, userId:String, tid:String, config:String="",sessionId:String="",
                             homeworkId:String="",activityId:String=""):HomeworkDetailBean{
        return HomeworkDetailBean(
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            config,
            sessionId,
            homeworkId,
            activityId,
            0,
            cdnPrefix,"",
            1011,
            id,
            0,
            courseType,
            userId,tid,"", "0",0,0,null,mutableListOf(),1)
    }
    fun createHomeworkDetailEx ( code:Int,
                                  id:Int,
                                  courseType:String,
                                  userId:String,
                                  tid:String,
                                  config:String="",
                                  sessionId:String="",
                                  homeworkId:String="",
                                  activityId:String="",):HomeworkDetailBean {
        return HomeworkDetailBean(
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            config,
            sessionId,
            homeworkId,
            activityId,
            0,
            cdnPrefix,
            "",
            code,
            id,
            0,
            courseType,
            userId,tid,"", "0",0,0,null,mutableListOf(),1)
    }
    fun createDefaultHomeworkDetail (  ):HomeworkDetailBean {
        // Returns fixed sample content whose image and video addresses are cdnPrefix plus a
        // relative path.
        return HomeworkDetailBean(
            "",
            "",
            cdnPrefix + "img/char/sample.png",
            "",
            cdnPrefix + "video/content/sample.mp4",
            cdnPrefix + "img/video/sample.png",
            "",
            "èr",
            "部首:二",
            "笔画:2",
            "单一结构",
            0,
            cdnPrefix,"小学语文一年级上册100个生字",
            1005,
            100,
            1,
            "1",
            "2",
            "二",
            "1","1",0,0,null,mutableListOf(),1)
    }
    // 生成指定序号的视频作业详情
    fun createVideoDetail( id:Int):HomeworkDetailBean{
        // The video address uses EndpointConfig.ALI_PREFIX directly instead of cdnPrefix; id 7
        // gives video/youngcohesion/7.mp4 and puts "10007" in the slot that the other builders
        // fill with userId.
        return HomeworkDetailBean(
        "",
        "",
        cdnPrefix + "img/char/sample.png",
        "",
        EndpointConfig.ALI_PREFIX + "video/youngcohesion/${id}.mp4",
        "",
        "",
        "",
        "",
        "",
        "",
        0,
        cdnPrefix,"",
        1010,
        id,
        0,
            "1",
        (10000+id).toString(),
        "YoungCohesion","0","0",0,0,null,mutableListOf(),1)
    }
    /**
     * @brief dismiss Fragment
     */
    fun dismissFragment(fragDialog: RyBaseDialogFragment?) {
        // The loading dialog is closed as well, and only when this fragment is visible.
        if(fragDialog?.isVisible == true){
            LoadingDialog.dismiss();
            fragDialog?.dismiss();
        }
    }

    fun passThrough(str: String): String {
        return str
    }
}
