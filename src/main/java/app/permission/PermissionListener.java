/*
 * Callback interface with separate no-argument hooks for granted and denied outcomes.
 */
package app.permission;

public interface PermissionListener {
	void onGranted();
	void onDenied();
}
