/*
 * Holds the current classroom's state in one process-wide instance, created on first access to
 * instance under a synchronized lazy. Callers set the fields directly; reset() puts them back to
 * their starting values, and isCurrentUser() checks whether the stored sponsorId equals
 * UserSession.userId.
 */
package app.util

class CourseState {
    var parentMonitorAuthority: Int = 0

    enum class ChatPermission {
        ALLOW_FREE_CHAT,
        ONLY_ALLOW_PUBLIC_CHAT,
        ONLY_ALLOW_CHAT_WITH_TEACHER,
        ALL_CANNOT_CHAT
    }

    fun onIntUpdate(onIntUpdate: Int) {}
    fun onLongUpdate(onLongUpdate: Long) {}
    fun onPermissionChanged(permission: ChatPermission) {}

    var voiceAuthority: Int = 0

    fun onLongEvent(onLongEvent: Long) {}


    var classroomName: String = ""
    var classroomId: String = ""
    fun onIntEvent(onIntEvent: Int) {}

    fun isCurrentUser(): Boolean = sponsorId == UserSession.userId

    var chatPermission: ChatPermission = ChatPermission.ALLOW_FREE_CHAT



    /**
     * Empty strings, free chat and zero authorities match the field initializers, so a reset
     * instance looks like a freshly built one.
     */
    fun reset() {
        classroomName = ""
        classroomId = ""
        sponsorId = ""
        teacherName = ""
        chatPermission = ChatPermission.ALLOW_FREE_CHAT
        voiceAuthority = 0
        parentMonitorAuthority = 0
    }

    companion object {

        private val instanceLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CourseState() }

        val instance: CourseState
            get() = instanceLazy
    }

    var sponsorId: String = ""
    var teacherName: String = ""




    init {
        chatPermission = ChatPermission.ALLOW_FREE_CHAT
    }
}
