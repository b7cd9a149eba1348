package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * "Clear all" button listener that asks for the traffic table to be cleared; the stored
 * controller is never read.
 */
final class ClearAllActionListener implements ActionListener {
	private ProxyCatcher controller;
	
	ClearAllActionListener(ProxyCatcher controller) {
		this.controller = controller;
	}
	
	/**
	 * This only requests the clear; the rows go later, once the log thread acts on the request.
	 */
	public final void actionPerformed(ActionEvent ae) {
		ProxyCatcher.requestClear();
	}
	
}
