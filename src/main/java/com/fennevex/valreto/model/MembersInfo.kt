/*
 * Wraps a mutable list of member info entities in one holder object.
 */
package com.fennevex.valreto.model

import com.fennevex.valreto.room.bean.MemberInfoEntity

data class MembersInfo(var membersInfo: List<MemberInfoEntity>)
