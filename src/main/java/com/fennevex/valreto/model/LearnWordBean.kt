/*
 * Holds one learn entry: id, name, spelling, snapshot and video strings.
 */
package com.fennevex.valreto.model

data class LearnWordBean(val learnId: String, val charName: String, val charSpell: String, val snapshot: String, val learnVideo: String)
