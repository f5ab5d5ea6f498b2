// Stand-in for XXPermissions (com.github.getActivity:XXPermissions, JitPack only): the answer to a
// permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** all: every requested permission is granted; otherwise only those listed are. */
    void onGranted(List<String> permissions, boolean all);

    /** never: at least one of them is denied for good, so only the settings screen can grant it. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
