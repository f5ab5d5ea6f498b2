/*
 * Maps one row of the user table, keyed by userId; since only userId is in the primary
 * constructor, data-class equality, hashCode and copy() look at nothing else.
 */
package com.fennevex.valreto.room.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "user")
data class UserEntity(
    @PrimaryKey
    var userId: String? = ""
) {
    var status: Int? = null
    var birthday: String? = null
    var gender: Int? = null
    var gradeId: String? = null
    var gradeName: String? = null
    var head: String? = null
    var name: String? = null
    var phone: String? = null
    var token: String? = null
    var refreshToken: String? = null
    var newUser: Int = 0
    var thirdKey: String? = null

    @ColumnInfo(name = "isStudy")
    var study: String? = null

    /**
     * Not stored in the table, so a user read back from the database has this left null.
     */
    @Ignore
    var regId: String? = null

    @Ignore
    var loginResultStatus: Int = 0
}
