/*
 * Wraps a list of AuthorityInfo entries, which can be replaced through the var.
 */
package com.fennevex.valreto.model

data class ClassroomAuthorityInfo(
    var authority: List<AuthorityInfo>
)
