/*
 * Describes one classroom with its times as strings, sponsor and numeric status codes.
 * Implementing Serializable lets instances be placed in Intents or Bundles as extras.
 */
package com.fennevex.valreto.model

import java.io.Serializable

data class ClassroomInfo(
    var id: Int,
    var classroomId: String,
    val classroomName: String,
    val createTime: String,
    val startTime: String,
    val endTime: String,
    val timeInterval: Int,
    val sponsorId: String,
    val sponsorName: String,
    val classroomStatus: Int,
    val classroomType: Int,
    val classroomMode: Int,
    val isPasswordExist: Int,
    val fileCount: Int
): Serializable
