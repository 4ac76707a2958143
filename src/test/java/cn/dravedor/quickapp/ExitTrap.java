package cn.dravedor.quickapp;

import java.security.Permission;

/** Turns the app's System.exit into an exception, so a test can see what came before it. */
@SuppressWarnings("removal")
class ExitTrap extends SecurityManager {
	static class Exit extends SecurityException {
	}

	@Override
	public void checkExit(int status) {
		// This is thrown from inside System.exit, so the JVM keeps running and the caller's catch
		// sees the exit.
		throw new Exit();
	}

	/**
	 * Allowing every other permission keeps the test runner working while the trap is set.
	 */
	@Override
	public void checkPermission(Permission perm) {
	}

	/** Runs the call and says whether it ended in System.exit. */
	static boolean exits(Runnable call) {
		System.setSecurityManager(new ExitTrap());
		try {
			call.run();
			return false;
		} catch (Exit e) {
			return true;
		} finally {
			// The trap is removed even when the call fails, so later code can exit normally.
			System.setSecurityManager(null);
		}
	}
}
