/*
 * Holds a single integer type code as an immutable data value.
 */
package com.fennevex.valreto.model

data class MqttMessageUndo(
    val type: Int
)
