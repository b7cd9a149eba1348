/*
 * Starts the application: it builds one ProxyCatcher with a shutdown hook, loads settings from the
 * first argument, then runs headless or opens the UI. The settings and headless paths need
 * proEdition.
 */
package belrifen;

public class BootStrap {
	private static ProxyCatcher controller;
	
	public static void main(String[] args) {
		try {
			controller = new ProxyCatcher();
			Runtime.getRuntime().addShutdownHook(new ShutdownHook(controller));
			if (args.length > 0 && ProxyCatcher.proEdition) {
				controller.loadSettings(args[0]);
			}
			if (controller.headless && ProxyCatcher.proEdition) {
				controller.startFromCommandLine();				
			}
			else {
				controller.initUi();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
