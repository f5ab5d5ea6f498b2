/*
 * Immutable version record: Int new and update values, with url, newVersionCode and updateContent
 * as Strings.
 */
package com.fennevex.valreto.model

data class VersionBean(
    val new: Int,
    val update: Int,
    val url: String,
    val newVersionCode: String,
    val updateContent: String
)
