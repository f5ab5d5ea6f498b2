/*
 * Base class whose start, stop and result hooks all have empty bodies.
 */
package app.permission;

public class PermissionAction {

	public void start(){
		
	}
	
	public void startWithData(int requestCode,Object data){
		
	}
	
	public void startWith(int requestCode,int resultCode,Object data){
		
	}
	
	public void stop(){
		
	}
}
