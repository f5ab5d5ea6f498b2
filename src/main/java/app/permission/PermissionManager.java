/*
 * Static facade that lazily builds one shared PermissionService from mode and forwards every call
 * to it. Every entry point calls initialize first; requests are packed into Object arrays and
 * passed to execute with code 2, string notices with code 3.
 */
package app.permission;

public class PermissionManager {
	public static PermissionService instance;
	
	public static enum Mode{
		DEFAULT,
		@Deprecated
		WARNNING_READCONTACT,
		WARNNING_READCONTACT_DIALOG_MODE,
		DISABLE_CONTACT,
	}
	
	public static Mode mode = Mode.DEFAULT;
	public static volatile boolean initialized = false;
	
	static{
		initialize();
	}
	
	public static void initialize(){
		if(!initialized){
			// The flag is checked again inside the lock so concurrent first callers build the
			// service once; an instance assigned beforehand is kept.
			synchronized (PermissionManager.class){
				if(!initialized){
					if(instance==null){
						instance = new PermissionService(mode);
						instance.initialize();
						instance.initialized();
					}
					initialized = true;
				}
			}
		}
	}
	
	public static void notifyStrings(String ptitle,String pcomment,String pextra){
		initialize();
		String[] permissionInfo = new String[]{ptitle,pcomment,pextra};
		instance.execute(3, permissionInfo);
	}
	
	public static void dispatchAction(PermissionAction action){
		initialize();
		instance.dispatchAction(action);
	}
	
	public static void requestAction(PermissionAction action){
		initialize();
		instance.requestAction(action);
	}

	
	/**
	 * Arguments are reordered along the chain, so request(a, b, c) reaches execute as {b, c, null,
	 * a, null}.
	 */
	public static void request(String ptitle,String title,String comment) {
		requestWithChecker(title, comment, ptitle, null);
	}
		
	public static void requestWithChecker(String pcomment,String title,String comment, PermissionChecker checker) {
		requestWithCheckerAndExtra(pcomment, title, null, comment, checker);
	}
	
	public static void requestWithCheckerAndExtra(String ptitle,String title,String comment,String extra, PermissionChecker checker) {
		initialize();
		Object args[] = new Object[]{ptitle,title,comment,extra,checker};
		instance.execute(2, args);
	}
}
