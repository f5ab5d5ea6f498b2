package com.fennevex.valreto.model

/**
 * 离线保存的内容项
 */

data class OfflineDataItemBean(

    //    课程名称
    var courseName: String,
    //    作品预览路径
    var previewPath: String,
    //    书本id
    var bookId: Int,
    //    页码
    var pageId: Int,
    //    pattersID 网格patternID
    var patterId: Int,
    //    汉字ID
    var charId: String,
    //    创建日期
    var createTime: String,
    //    作品类型
    var dataType: Int
)
