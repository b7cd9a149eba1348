package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button listener that forwards to the controller's query action.
 */
final class QueryActionListener implements ActionListener {
	private ProxyCatcher controller;
	
	QueryActionListener(ProxyCatcher controller) {
		this.controller = controller;
	}
	
	public final void actionPerformed(ActionEvent ae) {
		controller.showSelectedPacket();
	}
	
}
