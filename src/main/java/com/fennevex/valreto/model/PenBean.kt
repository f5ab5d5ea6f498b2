package com.fennevex.valreto.model

/**
 * @desc: 笔对象信息
 */
data class PenBean(val penId:String,val penName:String,val penMac:String,var isBound:String)
