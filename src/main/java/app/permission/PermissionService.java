package app.permission;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * The SMS verification service behind PermissionManager. Code requests (type 2) and code checks
 * (type 3) are handed on to SMSSDK; its results reach every registered PermissionAction through
 * startWith(type, result, data), with result -1 for success and 0 for failure.
 */
public class PermissionService {

	/**
	 * How contacts are treated; the code requests and checks do not depend on it.
	 */
	public final PermissionManager.Mode mode;
	public final List<PermissionAction> actions = new CopyOnWriteArrayList<>();
	public boolean registered = false;

	public final EventHandler eventHandler = new EventHandler() {
		@Override
		public void afterEvent(int event, int result, Object data) {
			for (PermissionAction action : actions) {
				action.startWith(event, result, data);
			}
		}
	};

	public PermissionService(PermissionManager.Mode mode) {
		this.mode = mode;
	}

	/**
	 * Registers the one SMSSDK handler that passes results on to the actions.
	 */
	public void initialize() {
		SMSSDK.registerEventHandler(eventHandler);
		registered = true;
	}

	public boolean initialized() {
		return registered;
	}

	/**
	 * Type 2 args: country, phone, extra, template code, checker. A checker that returns true for
	 * the country and phone stops the request. Type 3 args: country, phone, code.
	 */
	public void execute(int type, Object[] args) {
		for (PermissionAction action : actions) {
			action.startWithData(type, args);
		}
		if (type == 2) {
			PermissionChecker checker = (PermissionChecker) args[4];
			if (checker != null && checker.check((String) args[0], (String) args[1])) {
				return;
			}
			SMSSDK.getVerificationCode((String) args[3], (String) args[0], (String) args[1]);
		} else if (type == 3) {
			SMSSDK.submitVerificationCode((String) args[0], (String) args[1], (String) args[2]);
		}
	}

	/**
	 * Registers the action for results; its start hook runs first.
	 */
	public void requestAction(PermissionAction action) {
		action.start();
		actions.add(action);
	}

	/**
	 * Unregisters the action; its stop hook runs afterwards.
	 */
	public void dispatchAction(PermissionAction action) {
		actions.remove(action);
		action.stop();
	}
}
