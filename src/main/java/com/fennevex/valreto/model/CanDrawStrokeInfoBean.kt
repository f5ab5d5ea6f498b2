/*
 * A mutable data holder in which every field has a default, so it can be built with no arguments;
 * teacherSelected starts as "0" and pageId as -1.
 */
package com.fennevex.valreto.model

data class CanDrawStrokeInfoBean(var teacherId: String = "",
                                 var userId: String = "",
                                 var userName: String = "",
                                 var canDrawState: String = "",
                                 var teacherSelected: String = "0",
                                 var pageId: Int = -1,
                                 var bookId: Int = 0)
