package app.util

import app.bluetooth.scan.PenManager
import app.net.http.api.ApiClient
import app.net.http.api.ApiRequest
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

        private var currentUser: UserEntity? = null

        /**
         * Reread from the cached entity on every call. With no stored user or an empty id this
         * returns "100000", which isLoggedIn treats as logged out.
         */
        val userId: String
            get() {
                loadCurrentUser()
                cachedUserId = currentUser?.userId
                if (cachedUserId.isNullOrEmpty()) {
                    cachedUserId = "100000"
                }
                return cachedUserId!!
            }

        /**
         * Must match the fallback in userId. Changing one sentinel without the other makes every
         * session look logged in.
         */
        val isLoggedIn: Boolean
            get() = userId != "100000"

        /**
         * With no stored token this returns the fixed value "000111", never an empty string.
         */
        val token: String
            get() {
                loadCurrentUser()
                cachedToken = currentUser?.token
                if (cachedToken.isNullOrEmpty()) {
                    cachedToken = "000111"
                }
                return cachedToken!!
            }

        val refreshToken: String
            get() {
                loadCurrentUser()
                cachedRefreshToken = currentUser?.refreshToken
                if (cachedRefreshToken.isNullOrEmpty()) {
                    cachedRefreshToken = ""
                }
                return cachedRefreshToken!!
            }

        fun getName(): String {
            loadCurrentUser()
            cachedName = currentUser?.name
            if (cachedName.isNullOrEmpty()) {
                cachedName = ""
            }
            return cachedName!!
        }

        fun getPhone(): String {
            loadCurrentUser()
            cachedPhone = currentUser?.phone
            if (cachedPhone.isNullOrEmpty()) {
                cachedPhone = ""
            }
            return cachedPhone!!
        }

        fun getHead(): String? {
            loadCurrentUser()
            val head = currentUser?.head
            return if (head.isNullOrEmpty()) {
                ""
            } else {
                head
            }
        }

        fun getGradeId(): String {
            loadCurrentUser()
            cachedGradeId = currentUser?.gradeId
            if (cachedGradeId.isNullOrEmpty()) {
                cachedGradeId = "0"
            }
            return cachedGradeId!!
        }

        fun getNewUser(): Int {
            loadCurrentUser()
            // Throws NullPointerException when no user row is stored, because currentUser is null
            // and `!!` is applied.
            cachedNewUser = currentUser?.newUser!!
            return cachedNewUser
        }

        /**
         * Queries only while currentUser is null and takes the first row of the table. If the
         * table is empty it stays null, so every getter re-queries the database until a user is
         * saved.
         */
        fun loadCurrentUser(): UserEntity? {
            if (currentUser == null) {
                val db = ValreToDatabase.getInstance(ValreToApplication.getInstance())
                val userList = db.userDao().all
                if (userList != null && userList.isNotEmpty()) {
                    currentUser = userList[0]
                }
            }
            return currentUser
        }

        /**
         * Pen state and both tables are cleared first. Request failures are swallowed, so the
         * in-memory fields below are always reset.
         */
        fun logout() {
            PenManager.getInstance().clearLastConnectedPenAddress()
            PenManager.getInstance().resumePen()
            val db = ValreToDatabase.getInstance(ValreToApplication.getInstance())
            db.userDao().clearTable()
            db.penDao().clearTable()
            try {
                // Run a type-2 request through the API client, then clear it; errors are ignored
                val request = ApiRequest()
                request.type = 2
                request.context = ValreToApplication.getInstance()
                ApiClient.getInstance().execute(request)
                ApiClient.getInstance().clear()
            } catch (e: Exception) { }
            currentUser = null
            cachedUserId = null
            cachedToken = null
            cachedRefreshToken = null
            cachedName = null
            cachedPhone = null
            cachedGradeId = null
            cachedNewUser = 0
        }

        fun saveUser(entity: UserEntity) {
            val db = ValreToDatabase.getInstance(ValreToApplication.getInstance())
            db.userDao().insert(entity)
            // Dropping the cache makes the next getter reload. The getters read userList[0], which
            // need not be this entity if the table already held rows.
            currentUser = null
        }
    }
}
