package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button listener that forwards to the controller's idle action.
 */
final class IdleActionListener implements ActionListener {
	private ProxyCatcher controller;
	
	IdleActionListener(ProxyCatcher controller) {
		this.controller = controller;
	}
	
	public final void actionPerformed(ActionEvent ae) {
		controller.updateUriOption();
	}
	
}
