package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button listener that forwards to the controller's step action.
 */
final class StepActionListener implements ActionListener {
	private ProxyCatcher controller;
	
	StepActionListener(ProxyCatcher controller) {
		this.controller = controller;
	}
	
	public final void actionPerformed(ActionEvent ae) {
		controller.updateDisplayOptions();
	}
	
}
