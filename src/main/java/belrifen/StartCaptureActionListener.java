package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * "Apply Settings and Start" button listener that starts capturing.
 */
final class StartCaptureActionListener implements ActionListener {
	private ProxyCatcher controller;
	
	StartCaptureActionListener(ProxyCatcher controller) {
		this.controller = controller;
	}
	
	/**
	 * The event is ignored; every click starts the capture through the controller.
	 */
	public final void actionPerformed(ActionEvent ae) {
		controller.startCapture();
	}
	
}
