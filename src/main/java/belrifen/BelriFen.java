/*
 * Lets other code embed the proxy: the setters copy port, host, mode and hook choices onto the one
 * ProxyCatcher built here, and start restarts capture. Ports are written to static fields, so they
 * are shared across instances. When mode is not 0, setServerHost must be called before start.
 */
package belrifen;

public class BelriFen {
	private ProxyCatcher controller;
	
	public BelriFen() {
		this.controller = new ProxyCatcher();
	}
	
	public void setListenOnPort(int port) {
		ProxyCatcher.listenPort = port;
	}
	
	public void setServerHost(String host) {
		this.controller.serverHost = host;
	}
	
	public void setServerPort(int port) {
		ProxyCatcher.serverPort = port;
	}
	
	public void setMode(int mode) {
		// Mode 0 selects HTTP mode; any other value, such as 1 or -1, turns it off.
		if (mode == 0) {
			this.controller.httpMode = true;
		}
		else {
			this.controller.httpMode = false;
		}
	}
	
	public void setCustomHook(CustomHook hook) {
		this.controller.hook = hook;
		// The hook's setUp runs at once, before the hook is marked enabled.
		this.controller.hook.setUp();
		this.controller.customHookEnabled = true;
	}
	
	public void start() {
		try {
			if (!this.controller.httpMode && this.controller.serverHost.equals("")) {
				throw new Exception("You need to specify Host you are targeting by calling first setServerHost method");
			}
			this.controller.restartCapture();
		}
		catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	public void shutDown() {
		this.controller.stopCapture();
	}
	
	// passes a checked exception on to the caller without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
