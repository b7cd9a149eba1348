package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button listener that forwards to the controller's task action.
 */
final class TaskActionListener implements ActionListener {
	private ProxyCatcher controller;
	
	TaskActionListener(ProxyCatcher controller) {
		this.controller = controller;
	}
	
	public final void actionPerformed(ActionEvent ae) {
		controller.startCapture();
	}
	
}
