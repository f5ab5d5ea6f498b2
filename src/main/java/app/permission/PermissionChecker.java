/*
 * Declares one boolean check taking a title and a comment string.
 */
package app.permission;

public interface PermissionChecker {
	boolean check(String title,String comment);
}
