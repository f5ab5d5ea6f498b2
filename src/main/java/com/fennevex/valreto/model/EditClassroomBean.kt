/*
 * Carries a classroom id with an optional, mutable time.
 */
package com.fennevex.valreto.model

data class EditClassroomBean(val classroomId: String, ) {
    /**
     * Body property, so equals and copy ignore it; null until set.
     */
    var time: String? = null
}
