package app.util

import app.bluetooth.scan.PenManager
import app.player.cache.core.ApiClient
import app.player.cache.core.ApiRequest
import com.fennevex.valreto.ValreToApplication
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.room.bean.UserEntity

class UserSession {
    companion object {
        private var cachedUserId: String? = null
        private var cachedToken: String? = null
        private var cachedRefreshToken: String? = null
        private var cachedName: String? = null
        private var cachedGradeId: String? = null
        private var cachedPhone: String? = null
        private var cachedNewUser: Int = 0

        private var cachedUser: UserEntity? = null

        /**
         * The signed-in user, read from the user table. Assigning a user stores it there, so the
         * getters below read the new values.
         */
        var currentUser: UserEntity?
            get() = loadCurrentUser()
            set(value) {
                value?.let { saveUser(it) }
            }

        /**
         * Reread from the cached entity on every call. With no stored user or an empty id this
         * returns "100000", which isLoggedIn treats as logged out.
         */
        val userId: String
            get() {
                loadCurrentUser()
                cachedUserId = cachedUser?.userId
                if (cachedUserId.isNullOrEmpty()) {
                    cachedUserId = "100000"
                }
                return cachedUserId!!
            }

        /**
         * Must match the fallback in userId. Changing one sentinel without the other makes every
         * session look logged in.
         */
        fun isLoggedIn(): Boolean = userId != "100000"

        /**
         * The bound pen is reconnected only for a signed-in user: its pens are stored per account
         * and logout clears them.
         */
        fun shouldReconnectPen(): Boolean = isLoggedIn()

        /**
         * With no stored token this returns the fixed value "000111", never an empty string.
         */
        val token: String
            get() {
                loadCurrentUser()
                cachedToken = cachedUser?.token
                if (cachedToken.isNullOrEmpty()) {
                    cachedToken = "000111"
                }
                return cachedToken!!
            }

        val refreshToken: String
            get() {
                loadCurrentUser()
                cachedRefreshToken = cachedUser?.refreshToken
                if (cachedRefreshToken.isNullOrEmpty()) {
                    cachedRefreshToken = ""
                }
                return cachedRefreshToken!!
            }

        val name: String get() {
            loadCurrentUser()
            cachedName = cachedUser?.name
            if (cachedName.isNullOrEmpty()) {
                cachedName = ""
            }
            return cachedName!!
        }

        val phone: String get() {
            loadCurrentUser()
            cachedPhone = cachedUser?.phone
            if (cachedPhone.isNullOrEmpty()) {
                cachedPhone = ""
            }
            return cachedPhone!!
        }

        fun getHead(): String? {
            loadCurrentUser()
            val head = cachedUser?.head
            return if (head.isNullOrEmpty()) {
                ""
            } else {
                head
            }
        }

        val gradeId: String get() {
            loadCurrentUser()
            cachedGradeId = cachedUser?.gradeId
            if (cachedGradeId.isNullOrEmpty()) {
                cachedGradeId = "0"
            }
            return cachedGradeId!!
        }

        val newUser: Int get() {
            loadCurrentUser()
            // Returns 0 when no user row is stored.
            cachedNewUser = cachedUser?.newUser ?: 0
            return cachedNewUser
        }

        /**
         * Queries only while cachedUser is null and takes the first row of the table. If the
         * table is empty it stays null, so every getter re-queries the database until a user is
         * saved.
         */
        fun loadCurrentUser(): UserEntity? {
            if (cachedUser == null) {
                val db = ValreToDatabase.getInstance(ValreToApplication.instance)
                val userList = db.userDao().getAll()
                if (userList != null && userList.isNotEmpty()) {
                    cachedUser = userList[0]
                }
            }
            return cachedUser
        }

        /**
         * Pen state and both tables are cleared first. Request failures are swallowed, so the
         * in-memory fields below are always reset.
         */
        fun logout() {
            PenManager.getInstance().clearLastConnectedPenAddress()
            PenManager.getInstance().disconnectPen()
            val db = ValreToDatabase.getInstance(ValreToApplication.instance)
            db.userDao().clearTable()
            db.penDao().clearTable()
            try {
                // Run a type-2 request through the API client, then clear it; errors are ignored
                val request = ApiRequest()
                request.type = 2
                request.context = ValreToApplication.getInstance()
                ApiClient.getInstance().init(request)
                ApiClient.getInstance().clear()
            } catch (e: Exception) { }
            cachedUser = null
            cachedUserId = null
            cachedToken = null
            cachedRefreshToken = null
            cachedName = null
            cachedPhone = null
            cachedGradeId = null
            cachedNewUser = 0
        }

        fun saveUser(entity: UserEntity) {
            val db = ValreToDatabase.getInstance(ValreToApplication.instance)
            db.userDao().insert(entity)
            // Dropping the cache makes the next getter reload. The getters read userList[0], which
            // need not be this entity if the table already held rows.
            cachedUser = null
        }
    }
}
