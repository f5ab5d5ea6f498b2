/*
 * Checked exception type that adds only a fixed serialization version.
 */
package app.permission;

public class PermissionException extends Exception{

	public static final long serialVersionUID = -1563702915136195025L;
	
}
