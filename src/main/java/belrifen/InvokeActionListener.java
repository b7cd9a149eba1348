package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button listener that forwards to the controller's invoke action.
 */
final class InvokeActionListener implements ActionListener {
	private ProxyCatcher controller;
	
	InvokeActionListener(ProxyCatcher controller) {
		this.controller = controller;
	}
	
	public final void actionPerformed(ActionEvent ae) {
		controller.updateCustomHookOptions();
	}
	
}
