/*
 * Holds one course's detail page data as non-null values.
 */
package com.fennevex.valreto.model

/**
 * Prices are strings, so they must be parsed before any arithmetic.
 */
data class CourseDetailBean (
   val    courseName:String,
   val    currentPrice:String,
   val    originalPrice:String,
   val    introduceUrl:String,
   val    coursePicture:List<String>,
   val    isActivation:Int,
   val    isChargeable:Int
)
