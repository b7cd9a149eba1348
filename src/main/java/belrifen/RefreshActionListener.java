package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button listener that forwards to the controller's refresh action.
 */
final class RefreshActionListener implements ActionListener {
	private ProxyCatcher controller;

	RefreshActionListener(ProxyCatcher controller) {
		this.controller = controller;
	}

	public final void actionPerformed(ActionEvent ae) {
		controller.updateModeOptions();
	}

}
