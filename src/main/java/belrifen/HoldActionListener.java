package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button listener that forwards to the controller's hold action.
 */
final class HoldActionListener implements ActionListener {
	private ProxyCatcher controller;
	
	HoldActionListener(ProxyCatcher controller) {
		this.controller = controller;
	}
	
	public final void actionPerformed(ActionEvent ae) {
		controller.chooseCustomHook();
	}
	
}
