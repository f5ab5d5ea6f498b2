/*
 * Wraps one list of strings, the phone field, in a value-compared data class.
 */
package com.fennevex.valreto.model

data class TeacherPhoneBean(
    val phone:List<String>
)
