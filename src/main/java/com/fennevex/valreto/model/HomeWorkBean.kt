package com.fennevex.valreto.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

// 上传作业的响应值（返回给用户的）
// 作业详情中的视频也用的此Bean类承载
@Parcelize
data class HomeWorkBean(
    // 作业ID
    val homeworkId: String,
    // 按规则生成的图片（包含:头像,姓名,性别,贴图,汉字,评语,知识拓展,打分,分享水印,奖杯,星星等）
    // userCropUrl 裁剪的原始照片
    // otherWorkDetailVideoUrl (other+homeworkId+".mp4")
    // 作业详情中的视频也用的此字段承载
    val imageUrl: String,
    // 奖杯（A/B/C）
    val trophyNum: String,
    // 姓名
    val name: String,
    // 作业时间
    val hwTime: String,
    // 点赞数
    var praiseNum: String,
    // 个人头像，(原始裁剪的汉字图片很也是这个字段承载的，作业瀑布是imageUrl展示彩色图)
    val headUrl: String,
    // 点赞状态
    var praiseStatus: String,
    // 汉字
    var charName: String,
    // 评语
    val comment: String,
    // 评分  13
    val starNum: String,
    // 平均分 65.5
    val averageScore: String,
    // 性别 1-女  2-男 0-未知
    val gender: Int,
    // 是否是本地的数据
    val isLocalData: Boolean = false,
    // 所临摹汉字的Token
    var charId: String? = null,
    var localFileUid: String? = null,
    // (课程)学段+册+单元+汉字
    // (课程)结构书名(名师名段)
    var textName: String,
    // (课程)结构词(名师名段)/单元
    var textId: String,
    var courseType: Int, // 0-学段+册+单元+汉字 1- 类型课程(取名字) 30类型 31系列 32分类 34专题中的专辑 35 自定义专辑
) : Parcelable
